package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the ad storage: each get makes one of its inputs.
final class AdStorageFactory extends SdkObject implements Provider<AdStorage> {
  AdStorageFactory(Object... inputs) { super(inputs); }

  @Override public AdStorage get() { return new AdStorage(values(parts)); }
}
