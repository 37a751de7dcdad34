package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the error stage, which keeps the controller's provider.
final class ErrorStageFactory {
  static Provider<ErrorStage> create(Provider controller, Provider logger) {
    return () -> new ErrorStage(controller, logger.get());
  }
}
