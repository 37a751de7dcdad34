package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the app event emitter: makes one from the inputs given.
final class AppEventEmitterFactory {
  static Provider<AppEventEmitter> create(Object... inputs) {
    return () -> new AppEventEmitter(SdkObject.values(inputs));
  }
}
