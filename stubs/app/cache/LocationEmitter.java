package app.cache;

// Stand-in for the ad SDK's location emitter.
final class LocationEmitter extends SdkObject { LocationEmitter(Object... parts) { super(parts); } }
