package app.cache;

// Stand-in for the ad SDK's factory of the signal bundle: makes one from the inputs given.
final class SignalBundleFactory {
  static Provider<SignalBundle> create(Object... inputs) {
    return () -> new SignalBundle(SdkObject.values(inputs));
  }
}
