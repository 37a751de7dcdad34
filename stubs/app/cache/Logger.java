package app.cache;

import android.util.Log;

// Stand-in for the ad SDK's logger.
final class Logger {
  static void warn(String message, Throwable t) { Log.w("Ads", message, t); }
}
