package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of a network listener binding: makes one from the inputs given.
final class NetworkBindingFactory {
  static Provider<ListenerBinding<NetworkListener>> create(Object... inputs) {
    return () -> new ListenerBinding<>(SdkObject.values(inputs));
  }
}
