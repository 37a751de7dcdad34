package app.cache;

// Stand-in for the ad SDK's ad assets.
final class AdAssets extends SdkObject { AdAssets(Object... parts) { super(parts); } }
