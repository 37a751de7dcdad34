package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the location tracker: makes one from the inputs given.
final class LocationTrackerFactory {
  static Provider<LocationTracker> create(Object... inputs) {
    return () -> new LocationTracker(SdkObject.values(inputs));
  }
}
