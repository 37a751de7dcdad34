package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of a ad event listener binding: makes one from the inputs given.
final class AdEventBindingFactory {
  static Provider<ListenerBinding<AdEventListener>> create(Object... inputs) {
    return () -> new ListenerBinding<>(SdkObject.values(inputs));
  }
}
