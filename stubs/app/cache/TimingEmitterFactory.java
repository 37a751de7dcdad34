package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the timing emitter: makes one from the inputs given.
final class TimingEmitterFactory {
  static Provider<TimingEmitter> create(Object... inputs) {
    return () -> new TimingEmitter(SdkObject.values(inputs));
  }
}
