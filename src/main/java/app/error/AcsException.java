/*
 * Unchecked exception whose identity is an enum error value, usually an ErrorCode. Each
 * constructor sets both the message and the error field from that enum. equals and hashCode depend
 * only on the class and that enum. toString prints a short trace of the top frame, plus the
 * cause's top frame if there is one, through describeTopFrame.
 */
package app.error;

public class AcsException extends RuntimeException {
    
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Never null once constructed: each constructor calls toString on its argument first, so a
     * null argument throws NullPointerException before this is set.
     */
    private Enum<?> error;

    public AcsException() {
        // The no-argument form falls back to the internal-failure code, so the message is that
        // constant's name, ERROR_ACS_INTERNAL.
        super(ErrorCode.ERROR_ACS_INTERNAL.toString());
        this.error = ErrorCode.ERROR_ACS_INTERNAL;
    }

    public AcsException(Enum<?> error) {
        super(error.toString());
        this.error = error;
    }

    public AcsException(Enum<?> error, Exception exception) {
        super(error.toString(), exception);
        this.error = error;
    }

    /**
     * Reads only the first stack element, so a throwable with an empty stack trace makes this
     * throw; subclasses can override it to change the frame text.
     */
    protected String describeTopFrame(Throwable throwable) {
        return throwable.getStackTrace()[0].toString();
    }

    public Enum<?> getError() {
        return this.error;
    }

    /**
     * Message and cause are ignored here, so two AcsExceptions with the same error are equal even
     * when thrown from different places.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        AcsException localMPException = (AcsException) obj;
        if (this.error == null) {
            if (localMPException.error != null)
                return false;
        } else if (!this.error.equals(localMPException.error))
            return false;
        return true;
    }

    public int hashCode() {
        int i = 1;
        // Hashes the same single field that equals checks, giving 31 plus the enum's hash, so
        // equal exceptions hash alike.
        i = 31 * i + (this.error == null ? 0 : this.error.hashCode());
        return i;
    }

    /**
     * For the no-argument form this gives "ERROR_ACS_INTERNAL: app.error.AcsException", a line
     * separator, a tab and "at " with the top frame; a cause adds "Caused by: ", its class name
     * and its own top frame.
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(this.error);
        stringBuffer.append(": ");
        stringBuffer.append(getClass().getName());
        stringBuffer.append(LINE_SEPARATOR);
        stringBuffer.append("\tat ");
        stringBuffer.append(describeTopFrame(this));
        Throwable throwable = getCause();
        if (throwable != null) {
            stringBuffer.append(LINE_SEPARATOR);
            stringBuffer.append("Caused by: ");
            stringBuffer.append(throwable.getClass().getName());
            stringBuffer.append(LINE_SEPARATOR);
            stringBuffer.append("\tat ");
            stringBuffer.append(describeTopFrame(throwable));
        }
        return stringBuffer.toString();
    }
}
