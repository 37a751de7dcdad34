package app.cache;

// Stand-in for the ad SDK's ad load tracker.
final class AdLoadTracker extends SdkObject { AdLoadTracker(Object... parts) { super(parts); } }
