package app.cache;

// Stand-in for the ad SDK's clock source.
final class ClockSource extends SdkObject { ClockSource(Object... parts) { super(parts); } }
