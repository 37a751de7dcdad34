package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the ad limits: makes one from the inputs given.
final class AdLimitsFactory {
  static Provider<AdLimits> create(Object... inputs) {
    return () -> new AdLimits(SdkObject.values(inputs));
  }
}
