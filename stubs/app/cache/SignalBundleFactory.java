package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the signal bundle: makes one from the inputs given.
final class SignalBundleFactory {
  static Provider<SignalBundle> create(Object... inputs) {
    return () -> new SignalBundle(SdkObject.values(inputs));
  }
}
