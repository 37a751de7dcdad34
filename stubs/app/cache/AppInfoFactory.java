package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the app info: makes one from the inputs given.
final class AppInfoFactory {
  static Provider<AppInfo> create(Object... inputs) {
    return () -> new AppInfo(SdkObject.values(inputs));
  }
}
