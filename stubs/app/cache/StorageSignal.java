package app.cache;

// Stand-in for the ad SDK's storage signal.
final class StorageSignal extends SignalSource { StorageSignal(Object... parts) { super(parts); } }
