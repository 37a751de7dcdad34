package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the metadata emitter: makes one from the inputs given.
final class MetadataEmitterFactory {
  static Provider<MetadataEmitter> create(Object... inputs) {
    return () -> new MetadataEmitter(SdkObject.values(inputs));
  }
}
