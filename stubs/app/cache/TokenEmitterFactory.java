package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the token emitter: makes one from the inputs given.
final class TokenEmitterFactory {
  static Provider<TokenEmitter> create(Object... inputs) {
    return () -> new TokenEmitter(SdkObject.values(inputs));
  }
}
