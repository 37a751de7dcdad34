package app.cache;

// Stand-in for the ad SDK's ad request spec.
final class AdRequestSpec extends SdkObject { AdRequestSpec(Object... parts) { super(parts); } }
