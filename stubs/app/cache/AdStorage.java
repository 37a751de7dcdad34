package app.cache;

// Stand-in for the ad SDK's ad storage.
final class AdStorage extends SdkObject { AdStorage(Object... parts) { super(parts); } }
