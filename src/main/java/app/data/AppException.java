/*
 * Checked exception whose message is prefixed with "[ErrorMessage]: " and, when a cause exists,
 * preceded by the cause's message and a newline. Only the constructors that take a cause set
 * silent and log the exception to ErrorLog.
 */
package app.data;

import app.log.ErrorLog;

public class AppException extends Exception {
    private Boolean silent = false;

    public AppException() {
        super();
    }

    public AppException(String errorMessage) {
        super("[ErrorMessage]: " + errorMessage);
    }

    public AppException(String errorMessage, Throwable cause) {
        this(errorMessage, cause, false);
    }

    public AppException(String errorMessage, Throwable cause, Boolean silent) {
        super("[ErrorMessage]: " + errorMessage, cause);
        this.silent = silent;
        ErrorLog.logThrowable(this);
    }

    public Boolean getSilent() {
        return silent;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        // For example, cause message "timeout" and message "x" give "timeout\n[ErrorMessage]: x".
        return getCause() != null ? getCause().getMessage() + "\n" + message
                : message;
    }
}
