package app.cache;

// Stand-in for the ad SDK's emitter bundle.
final class EmitterBundle extends SdkObject { EmitterBundle(Object... parts) { super(parts); } }
