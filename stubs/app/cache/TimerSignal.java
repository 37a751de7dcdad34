package app.cache;

// Stand-in for the ad SDK's timer signal.
final class TimerSignal extends SignalSource { TimerSignal(Object... parts) { super(parts); } }
