package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of a metadata listener binding: each get makes one of its inputs.
final class MetadataBindingFactory extends SdkObject implements Provider<ListenerBinding<AdMetadata.Listener>> {
  MetadataBindingFactory(Object... inputs) { super(inputs); }

  @Override public ListenerBinding<AdMetadata.Listener> get() { return new ListenerBinding<>(values(parts)); }
}
