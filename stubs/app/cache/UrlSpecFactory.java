package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the url spec: each get makes one of its inputs.
final class UrlSpecFactory extends SdkObject implements Provider<UrlSpec> {
  UrlSpecFactory(Object... inputs) { super(inputs); }

  @Override public UrlSpec get() { return new UrlSpec(values(parts)); }
}
