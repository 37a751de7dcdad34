package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of a timing listener binding: makes one from the inputs given.
final class TimingBindingFactory {
  static Provider<ListenerBinding<TimingListener>> create(Object... inputs) {
    return () -> new ListenerBinding<>(SdkObject.values(inputs));
  }
}
