package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the process stage, which keeps the controller's provider.
final class ProcessStageFactory {
  static Provider<ProcessStage> create(
      Provider connectivity, Provider logger, Provider pipeline, Provider controller) {
    return () -> new ProcessStage(connectivity.get(), logger.get(), pipeline.get(), controller);
  }
}
