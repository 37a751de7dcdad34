package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of a app event listener binding: makes one from the inputs given.
final class TimingTrackerBindingFactory {
  static Provider<ListenerBinding<AppEventListener>> create(Object... inputs) {
    return () -> new ListenerBinding<>(SdkObject.values(inputs));
  }
}
