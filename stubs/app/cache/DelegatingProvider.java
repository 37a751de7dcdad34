package app.cache;

// Stand-in for the ad SDK's delegating provider: a provider bound to its delegate after it is made.
final class DelegatingProvider<T> implements Provider<T> {
  private Provider<T> delegate;

  @Override
  public T get() {
    return delegate.get();
  }

  static <T> void setDelegate(Provider<T> delegating, Provider<T> delegate) {
    ((DelegatingProvider<T>) delegating).delegate = delegate;
  }
}
