package app.cache;

// Stand-in for the ad SDK's prepare stage.
final class PrepareStage extends SdkObject { PrepareStage(Object... parts) { super(parts); } }
