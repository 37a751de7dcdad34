package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the fetch stage, which keeps the controller's provider.
final class FetchStageFactory {
  static Provider<FetchStage> create(Provider adUnitId, Provider controller, Provider logger) {
    return () -> new FetchStage(adUnitId.get(), controller, logger.get());
  }
}
