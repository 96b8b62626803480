/*
 * Sends error messages with their throwables to Android's log under one fixed tag.
 */
package app.touch;

import android.util.Log;

public class CropLog {
    public static final void logError( String msg, Throwable throwable) {
        Log.e("android-crop", msg, throwable);
    }
}
