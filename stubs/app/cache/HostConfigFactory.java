package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the host config.
final class HostConfigFactory implements Provider<HostConfig> {
  private final HostModule module;

  HostConfigFactory(HostModule module) { this.module = module; }

  @Override public HostConfig get() { return provide(module); }

  static HostConfig provide(HostModule module) { return new HostConfig(module); }
}
