package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the ad session: makes one from the inputs given.
final class AdSessionFactory {
  static Provider<AdSession> create(Object... inputs) {
    return () -> new AdSession(SdkObject.values(inputs));
  }
}
