package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the ad result: makes one from the inputs given.
final class ResultFactory {
  static Provider<AdResult> create(Object... inputs) {
    return () -> new AdResult(SdkObject.values(inputs));
  }
}
