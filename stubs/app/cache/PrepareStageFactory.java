package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the prepare stage, which keeps the controller's provider.
final class PrepareStageFactory {
  static Provider<PrepareStage> create(Provider adUnitId, Provider controller, Provider logger) {
    return () -> new PrepareStage(adUnitId.get(), controller, logger.get());
  }
}
