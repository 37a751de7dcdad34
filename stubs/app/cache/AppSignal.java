package app.cache;

// Stand-in for the ad SDK's app signal.
final class AppSignal extends SignalSource { AppSignal(Object... parts) { super(parts); } }
