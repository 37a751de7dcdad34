package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the location emitter: makes one from the inputs given.
final class LocationEmitterFactory {
  static Provider<LocationEmitter> create(Object... inputs) {
    return () -> new LocationEmitter(SdkObject.values(inputs));
  }
}
