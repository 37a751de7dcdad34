package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the interaction emitter: each get makes one of its inputs.
final class ClientInteractionEmitterFactory extends SdkObject implements Provider<InteractionEmitter> {
  ClientInteractionEmitterFactory(Object... inputs) { super(inputs); }

  @Override public InteractionEmitter get() { return new InteractionEmitter(values(parts)); }
}
