package app.cache;

import android.content.Context;

// Stand-in for the ad SDK's signal collector module: holds the values that the app hands in.
final class SignalCollectorModule {
  private final Context context;
  private final Object signalTag;
  private final Object appSignalOptions;
  private final boolean enabled;
  final String sessionId;
  final String url;

  SignalCollectorModule(
      Context context, Object signalTag, Object appSignalOptions, boolean enabled, String sessionId, String url) {
    this.context = context;
    this.signalTag = signalTag;
    this.appSignalOptions = appSignalOptions;
    this.enabled = enabled;
    this.sessionId = sessionId;
    this.url = url;
  }

  Object provideSignalTag() {
    return signalTag;
  }

  Context provideContext() {
    return context;
  }

  Object provideAppSignalOptions() {
    return appSignalOptions;
  }

  boolean isEnabled() {
    return enabled;
  }
}
