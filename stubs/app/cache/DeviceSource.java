package app.cache;

// Stand-in for the ad SDK's device source.
final class DeviceSource extends SdkObject { DeviceSource(Object... parts) { super(parts); } }
