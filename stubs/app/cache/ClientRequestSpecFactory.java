package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the ad request spec: each get makes one of its inputs.
final class ClientRequestSpecFactory extends SdkObject implements Provider<AdRequestSpec> {
  ClientRequestSpecFactory(Object... inputs) { super(inputs); }

  @Override public AdRequestSpec get() { return new AdRequestSpec(values(parts)); }
}
