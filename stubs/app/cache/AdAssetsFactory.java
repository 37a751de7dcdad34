package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the ad assets: each get makes one of its inputs.
final class AdAssetsFactory extends SdkObject implements Provider<AdAssets> {
  AdAssetsFactory(Object... inputs) { super(inputs); }

  @Override public AdAssets get() { return new AdAssets(values(parts)); }
}
