package app.cache;

// Stand-in for the ad SDK's ad loader.
final class AdLoader extends SdkObject { AdLoader(Object... parts) { super(parts); } }
