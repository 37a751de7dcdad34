package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the signal bundle loader: each get makes one of its inputs.
final class SignalBundleLoaderFactory extends SdkObject implements Provider<SignalBundleLoader> {
  SignalBundleLoaderFactory(Object... inputs) { super(inputs); }

  @Override public SignalBundleLoader get() { return new SignalBundleLoader(values(parts)); }
}
