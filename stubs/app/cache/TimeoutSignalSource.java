package app.cache;

// Stand-in for the ad SDK's timeout signal source.
final class TimeoutSignalSource extends SignalSource { TimeoutSignalSource(Object... parts) { super(parts); } }
