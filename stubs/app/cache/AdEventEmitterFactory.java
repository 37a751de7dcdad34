package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the ad event emitter: makes one from the inputs given.
final class AdEventEmitterFactory {
  static Provider<AdEventEmitter> create(Object... inputs) {
    return () -> new AdEventEmitter(SdkObject.values(inputs));
  }
}
