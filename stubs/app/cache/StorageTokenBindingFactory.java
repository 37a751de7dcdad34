package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the storage's token binding: each get makes one of its inputs.
final class StorageTokenBindingFactory extends SdkObject implements Provider<ListenerBinding<TokenListener>> {
  StorageTokenBindingFactory(Object... inputs) { super(inputs); }

  @Override public ListenerBinding<TokenListener> get() { return new ListenerBinding<>(values(parts)); }
}
