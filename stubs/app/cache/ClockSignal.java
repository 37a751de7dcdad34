package app.cache;

// Stand-in for the ad SDK's clock signal.
final class ClockSignal extends SignalSource { ClockSignal(Object... parts) { super(parts); } }
