package app.cache;

// Stand-in for the ad SDK's ad result.
final class AdResult extends SdkObject { AdResult(Object... parts) { super(parts); } }
