package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the ad load tracker: each get makes one of its inputs.
final class AdLoadTrackerFactory extends SdkObject implements Provider<AdLoadTracker> {
  AdLoadTrackerFactory(Object... inputs) { super(inputs); }

  @Override public AdLoadTracker get() { return new AdLoadTracker(values(parts)); }
}
