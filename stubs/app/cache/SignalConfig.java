package app.cache;

// Stand-in for the ad SDK's signal config.
final class SignalConfig extends SdkObject { SignalConfig(Object... parts) { super(parts); } }
