package app.cache;

// Stand-in for the ad SDK's network emitter.
final class NetworkEmitter extends SdkObject { NetworkEmitter(Object... parts) { super(parts); } }
