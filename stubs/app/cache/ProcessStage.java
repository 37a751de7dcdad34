package app.cache;

// Stand-in for the ad SDK's process stage.
final class ProcessStage extends SdkObject { ProcessStage(Object... parts) { super(parts); } }
