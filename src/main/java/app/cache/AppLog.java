package app.cache;

import android.util.Log;

/**
 * The app's error log, over android.util.Log.
 */
public class AppLog {
    public static void e(String tag, String msg) {
        // Error level only; the tag names the source in logcat.
        Log.e(tag, msg);
    }
}
