package app.cache;

// Stand-in for the ad SDK's signal bundle.
final class SignalBundle extends SdkObject { SignalBundle(Object... parts) { super(parts); } }
