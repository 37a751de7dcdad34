package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the phase tracker: makes one from the inputs given.
final class PhaseTrackerFactory {
  static Provider<PhaseTracker> create(Object... inputs) {
    return () -> new PhaseTracker(SdkObject.values(inputs));
  }
}
