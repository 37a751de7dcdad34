package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the interaction emitter: makes one from the inputs given.
final class InteractionEmitterFactory {
  static Provider<InteractionEmitter> create(Object... inputs) {
    return () -> new InteractionEmitter(SdkObject.values(inputs));
  }
}
