package app.cache;

// Stand-in for the ad SDK's phase timer.
final class PhaseTimer extends SdkObject { PhaseTimer(Object... parts) { super(parts); } }
