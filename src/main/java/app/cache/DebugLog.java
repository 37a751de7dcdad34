package app.cache;

import android.util.Log;

/**
 * Debug logging of the views, stores and timers: Log2's calls, and warn.
 */
public class DebugLog extends Log2
{
    public static void warn(String tag, String msg)
    {
        // Warning level; errors go through AppLog.e.
        Log.w(tag, msg);
    }
}
