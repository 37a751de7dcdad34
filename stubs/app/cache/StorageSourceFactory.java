package app.cache;

// Stand-in for the ad SDK's factory of the storage source.
final class StorageSourceFactory {
  static Provider create() { return StorageSourceFactory::provide; }

  static StorageSource provide() { return new StorageSource(); }
}
