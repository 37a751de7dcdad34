package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the ad renderer: each get makes one of its inputs.
final class AdRendererFactory extends SdkObject implements Provider<AdRenderer> {
  AdRendererFactory(Object... inputs) { super(inputs); }

  @Override public AdRenderer get() { return new AdRenderer(values(parts)); }
}
