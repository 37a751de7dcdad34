package app.cache;

// Stand-in for the ad SDK's location tracker.
final class LocationTracker extends SdkObject { LocationTracker(Object... parts) { super(parts); } }
