package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the storage source.
final class StorageSourceFactory {
  static Provider create() { return StorageSourceFactory::provide; }

  static StorageSource provide() { return new StorageSource(); }
}
