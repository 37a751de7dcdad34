package app.cache;

// Stand-in for the ad SDK's host config.
final class HostConfig extends SdkObject { HostConfig(Object... parts) { super(parts); } }
