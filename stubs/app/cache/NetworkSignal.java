package app.cache;

// Stand-in for the ad SDK's network signal.
final class NetworkSignal extends SignalSource { NetworkSignal(Object... parts) { super(parts); } }
