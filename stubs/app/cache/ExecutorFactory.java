package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of its one background executor.
final class ExecutorFactory {
  private static final AdExecutor EXECUTOR = new AdExecutor();

  static Provider create() { return ExecutorFactory::provide; }

  static AdExecutor provide() { return EXECUTOR; }
}
