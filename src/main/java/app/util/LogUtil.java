package app.util;

import android.util.Log;

/**
 * The app's log. The message is often an exception's message, which may be null.
 */
public class LogUtil {
    public static final String TAG = "brarefen";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
