package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the network emitter: makes one from the inputs given.
final class NetworkEmitterFactory {
  static Provider<NetworkEmitter> create(Object... inputs) {
    return () -> new NetworkEmitter(SdkObject.values(inputs));
  }
}
