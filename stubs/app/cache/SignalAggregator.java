package app.cache;

// Stand-in for the ad SDK's signal aggregator.
final class SignalAggregator<T> extends SdkObject { SignalAggregator(Object... parts) { super(parts); } }
