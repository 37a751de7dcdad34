package app.cache;

// Stand-in for the ad SDK's prefetch manager.
final class PrefetchManager extends SdkObject { PrefetchManager(Object... parts) { super(parts); } }
