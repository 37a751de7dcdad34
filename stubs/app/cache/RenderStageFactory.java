package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the render stage, which keeps the controller's provider.
final class RenderStageFactory {
  static Provider<RenderStage> create(Provider adUnitId, Provider controller, Provider logger) {
    return () -> new RenderStage(adUnitId.get(), controller, logger.get());
  }
}
