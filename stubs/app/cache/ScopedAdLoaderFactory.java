package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the scoped ad loader: each get makes one of its inputs.
final class ScopedAdLoaderFactory extends SdkObject implements Provider<ScopedAdLoader> {
  ScopedAdLoaderFactory(Object... inputs) { super(inputs); }

  @Override public ScopedAdLoader get() { return new ScopedAdLoader(values(parts)); }
}
