package app.cache;

import android.util.Log;

/**
 * Logging of the resolvers, caches and recorder, handed on to android.util.Log; enter/exit mark
 * where a traced call begins and ends.
 */
public class Log2
{
    public static void e(String tag, String msg)
    {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg)
    {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    public static void verbose(String tag, String msg)
    {
        Log.v(tag, msg);
    }

    /** Logs at android.util.Log's priority 2 (VERBOSE) plus the given level. */
    public static void log(String tag, int level, String msg)
    {
        // Android priorities run from VERBOSE (2) to ASSERT (7). So level 0 logs verbose, 1 debug
        // and 4 error.
        Log.println(Log.VERBOSE + level, tag, msg);
    }

    public static void enter(String tag, String method)
    {
        Log.v(tag, "> " + method);
    }

    public static void exit()
    {
        // Always tagged "Log2", because exit takes no tag from the caller.
        Log.v("Log2", "<");
    }
}
