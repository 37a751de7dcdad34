package app.cache;

// Stand-in for the ad SDK's url spec.
final class UrlSpec extends SdkObject { UrlSpec(Object... parts) { super(parts); } }
