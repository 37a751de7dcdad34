package app.cache;

// Stand-in for the ad SDK's storage source.
final class StorageSource extends SdkObject { StorageSource(Object... parts) { super(parts); } }
