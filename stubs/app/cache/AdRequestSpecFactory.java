package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the ad request spec: each get makes one of its inputs.
final class AdRequestSpecFactory extends SdkObject implements Provider<AdRequestSpec> {
  AdRequestSpecFactory(Object... inputs) { super(inputs); }

  @Override public AdRequestSpec get() { return new AdRequestSpec(values(parts)); }
}
