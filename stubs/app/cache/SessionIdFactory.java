package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the session id, which the module holds.
final class SessionIdFactory implements Provider<String> {
  private final SignalCollectorModule module;

  SessionIdFactory(SignalCollectorModule module) { this.module = module; }

  @Override public String get() { return provide(module); }

  static String provide(SignalCollectorModule module) { return module.sessionId; }
}
