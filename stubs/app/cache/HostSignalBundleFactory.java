package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the signal bundle: each get makes one of its inputs.
final class HostSignalBundleFactory extends SdkObject implements Provider<SignalBundle> {
  HostSignalBundleFactory(Object... inputs) { super(inputs); }

  @Override public SignalBundle get() { return new SignalBundle(values(parts)); }
}
