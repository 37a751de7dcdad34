package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the config signal listener: makes one from the inputs given.
final class ConfigSignalListenerFactory {
  static Provider<ConfigSignalListener> create(Object... inputs) {
    return () -> new ConfigSignalListener(SdkObject.values(inputs));
  }
}
