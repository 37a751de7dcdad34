package app.cache;

// Stand-in for the ad SDK's error emitter.
final class ErrorEmitter extends SdkObject { ErrorEmitter(Object... parts) { super(parts); } }
