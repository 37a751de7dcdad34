package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the ad controller: makes one from the inputs given.
final class AdControllerFactory {
  static Provider<AdController> create(Object... inputs) {
    return () -> new AdController(SdkObject.values(inputs));
  }
}
