package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the ad client: makes one from the inputs given.
final class ClientFactory {
  static Provider<AdClient> create(Object... inputs) {
    return () -> new AdClient(SdkObject.values(inputs));
  }
}
