package app.error;

import android.util.Log;

import app.util.ToastUtils;

/**
 * The one error path of the app. UI, worker and GL threads call it, so it never throws. Everything
 * is logged; an AcsException also reaches the user as a toast of its error's description.
 */
public class ErrorReporter {

    private static final String TAG = "acs";

    private static final ErrorReporter instance = new ErrorReporter();

    private ErrorReporter() {
    }

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void report(Throwable throwable) {
        try {
            Log.e(TAG, String.valueOf(throwable), throwable);
            if (throwable instanceof AcsException) {
                Enum<?> error = ((AcsException) throwable).getError();
                ToastUtils.getInstance().showToast(error instanceof ErrorCode
                        ? ((ErrorCode) error).getDescription() : String.valueOf(error));
            }
        } catch (Throwable ignored) {
            // 报错本身不能再抛出
        }
    }

    public void report(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public void reportError(Exception exception) {
        report(exception);
    }

    public void handle(Exception exception) {
        report(exception);
    }

    public void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public void trace(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
