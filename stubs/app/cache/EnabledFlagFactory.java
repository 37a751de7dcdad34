package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the module's enabled flag.
final class EnabledFlagFactory implements Provider<Boolean> {
  private final SignalCollectorModule module;

  EnabledFlagFactory(SignalCollectorModule module) { this.module = module; }

  @Override public Boolean get() { return module.isEnabled(); }
}
