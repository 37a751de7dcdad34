package app.cache;

// Stand-in for the ad SDK's signal bundle loader.
final class SignalBundleLoader extends SdkObject { SignalBundleLoader(Object... parts) { super(parts); } }
