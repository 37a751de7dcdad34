package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the signal URL, which the module holds.
final class UrlFactory implements Provider<String> {
  private final SignalCollectorModule module;

  UrlFactory(SignalCollectorModule module) { this.module = module; }

  @Override public String get() { return module.url; }
}
