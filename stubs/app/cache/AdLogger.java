package app.cache;

// Stand-in for the ad SDK's ad logger.
final class AdLogger extends SdkObject { AdLogger(Object... parts) { super(parts); } }
