package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of a token listener binding: makes one from the inputs given.
final class TokenBindingFactory {
  static Provider<ListenerBinding<TokenListener>> create(Object... inputs) {
    return () -> new ListenerBinding<>(SdkObject.values(inputs));
  }
}
