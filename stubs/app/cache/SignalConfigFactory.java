package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the signal config: makes one from the inputs given.
final class SignalConfigFactory {
  static Provider<SignalConfig> create(Object... inputs) {
    return () -> new SignalConfig(SdkObject.values(inputs));
  }
}
