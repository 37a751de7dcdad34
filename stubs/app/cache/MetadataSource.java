package app.cache;

// Stand-in for the ad SDK's metadata source.
final class MetadataSource extends SdkObject { MetadataSource(Object... parts) { super(parts); } }
