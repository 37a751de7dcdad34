package app.cache;

// Stand-in for the ad SDK's build info signal.
final class BuildInfoSignal extends SignalSource { BuildInfoSignal(Object... parts) { super(parts); } }
