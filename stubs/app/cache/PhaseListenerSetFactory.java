package app.cache;

// Stand-in for the ad SDK's factory of the phase listener set.
final class PhaseListenerSetFactory {
  static Provider create(Provider listeners) { return () -> new SdkObject(listeners.get()); }
}
