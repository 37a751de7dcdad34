package app.cache;

// Stand-in for the ad SDK's config signal listener.
final class ConfigSignalListener extends SdkObject { ConfigSignalListener(Object... parts) { super(parts); } }
