package app.cache;

// Stand-in for the ad SDK's render stage.
final class RenderStage extends SdkObject { RenderStage(Object... parts) { super(parts); } }
