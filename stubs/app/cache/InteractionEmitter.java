package app.cache;

// Stand-in for the ad SDK's interaction emitter.
final class InteractionEmitter extends SdkObject { InteractionEmitter(Object... parts) { super(parts); } }
