package app.cache;

// Stand-in for the ad SDK's app event emitter.
final class AppEventEmitter extends SdkObject { AppEventEmitter(Object... parts) { super(parts); } }
