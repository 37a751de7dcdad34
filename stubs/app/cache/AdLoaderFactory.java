package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the ad loader: each get makes one of its inputs.
final class AdLoaderFactory extends SdkObject implements Provider<AdLoader> {
  AdLoaderFactory(Object... inputs) { super(inputs); }

  @Override public AdLoader get() { return new AdLoader(values(parts)); }
}
