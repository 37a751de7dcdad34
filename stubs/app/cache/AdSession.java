package app.cache;

// Stand-in for the ad SDK's ad session.
final class AdSession extends SdkObject { AdSession(Object... parts) { super(parts); } }
