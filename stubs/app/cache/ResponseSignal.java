package app.cache;

// Stand-in for the ad SDK's response signal.
final class ResponseSignal extends SignalSource { ResponseSignal(Object... parts) { super(parts); } }
