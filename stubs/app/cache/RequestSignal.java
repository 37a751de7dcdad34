package app.cache;

// Stand-in for the ad SDK's request signal.
final class RequestSignal extends SignalSource { RequestSignal(Object... parts) { super(parts); } }
