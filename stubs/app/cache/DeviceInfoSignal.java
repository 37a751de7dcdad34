package app.cache;

// Stand-in for the ad SDK's device info signal.
final class DeviceInfoSignal extends SignalSource { DeviceInfoSignal(Object... parts) { super(parts); } }
