package app.cache;

// Stand-in for the ad SDK's ad event emitter.
final class AdEventEmitter extends SdkObject { AdEventEmitter(Object... parts) { super(parts); } }
