package app.cache;

// Stand-in for the ad SDK's signal emitter.
final class SignalEmitter extends SdkObject { SignalEmitter(Object... parts) { super(parts); } }
