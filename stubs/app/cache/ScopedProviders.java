package app.cache;

// Stand-in for the ad SDK's scoped providers: a cached provider or lazy handle makes its object once.
final class ScopedProviders {
  static <T> Provider<T> cached(Provider<T> provider) {
    return new Provider<T>() {
      private T instance;
      private boolean made;

      @Override
      public synchronized T get() {
        if (!made) {
          instance = provider.get();
          made = true;
        }
        return instance;
      }
    };
  }

  static <T> Provider<T> lazy(Provider<T> provider) {
    return cached(provider);
  }
}
