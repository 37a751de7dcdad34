package app.cache;

// Stand-in for the ad SDK's error stage.
final class ErrorStage extends SdkObject { ErrorStage(Object... parts) { super(parts); } }
