package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the metadata source: each get makes one of its inputs.
final class MetadataSourceFactory extends SdkObject implements Provider<MetadataSource> {
  MetadataSourceFactory(Object... inputs) { super(inputs); }

  @Override public MetadataSource get() { return new MetadataSource(values(parts)); }
}
