package app.cache;

// Stand-in for the ad SDK's app info.
final class AppInfo extends SdkObject { AppInfo(Object... parts) { super(parts); } }
