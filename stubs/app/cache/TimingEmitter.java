package app.cache;

// Stand-in for the ad SDK's timing emitter.
final class TimingEmitter extends SdkObject { TimingEmitter(Object... parts) { super(parts); } }
