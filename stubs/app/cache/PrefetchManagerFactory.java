package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the prefetch manager: each get makes one of its inputs.
final class PrefetchManagerFactory extends SdkObject implements Provider<PrefetchManager> {
  PrefetchManagerFactory(Object... inputs) { super(inputs); }

  @Override public PrefetchManager get() { return new PrefetchManager(values(parts)); }
}
