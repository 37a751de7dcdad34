package app.cache;

// Stand-in for the ad SDK's phase tracker.
final class PhaseTracker extends SdkObject { PhaseTracker(Object... parts) { super(parts); } }
