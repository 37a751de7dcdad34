package app.cache;

// Stand-in for the ad SDK's timing tracker.
final class TimingTracker extends SdkObject { TimingTracker(Object... parts) { super(parts); } }
