package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the timing tracker: makes one from the inputs given.
final class TimingTrackerFactory {
  static Provider<TimingTracker> create(Object... inputs) {
    return () -> new TimingTracker(SdkObject.values(inputs));
  }
}
