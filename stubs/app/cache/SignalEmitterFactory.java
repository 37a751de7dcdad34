package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the signal emitter: makes one from the inputs given.
final class SignalEmitterFactory {
  static Provider<SignalEmitter> create(Object... inputs) {
    return () -> new SignalEmitter(SdkObject.values(inputs));
  }
}
