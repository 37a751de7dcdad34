package app.cache;

// Stand-in for the ad SDK's signal source, which the signal classes extend.
class SignalSource extends SdkObject { SignalSource(Object... parts) { super(parts); } }
