package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the storage signal: each get makes one of its inputs.
final class StorageSignalFactory extends SdkObject implements Provider<StorageSignal> {
  StorageSignalFactory(Object... inputs) { super(inputs); }

  @Override public StorageSignal get() { return new StorageSignal(values(parts)); }
}
