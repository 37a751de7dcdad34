package app.cache;

// Stand-in for the ad SDK's token emitter.
final class TokenEmitter extends SdkObject { TokenEmitter(Object... parts) { super(parts); } }
