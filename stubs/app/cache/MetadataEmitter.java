package app.cache;

// Stand-in for the ad SDK's metadata emitter.
final class MetadataEmitter extends SdkObject { MetadataEmitter(Object... parts) { super(parts); } }
