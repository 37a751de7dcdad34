package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the phase listener set.
final class PhaseListenerSetFactory {
  static Provider create(Provider listeners) { return () -> new SdkObject(listeners.get()); }
}
