package app.cache;

// Stand-in for the ad SDK's ad client.
final class AdClient extends SdkObject { AdClient(Object... parts) { super(parts); } }
