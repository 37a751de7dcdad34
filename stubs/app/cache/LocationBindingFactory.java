package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of a location listener binding: makes one from the inputs given.
final class LocationBindingFactory {
  static Provider<ListenerBinding<LocationListener>> create(Object... inputs) {
    return () -> new ListenerBinding<>(SdkObject.values(inputs));
  }
}
