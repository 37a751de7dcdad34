package app.cache;

// Stand-in for the ad SDK's ad limits.
final class AdLimits extends SdkObject { AdLimits(Object... parts) { super(parts); } }
