package app.cache;

// Stand-in for the ad SDK's device info.
final class DeviceInfo extends SdkObject { DeviceInfo(Object... parts) { super(parts); } }
