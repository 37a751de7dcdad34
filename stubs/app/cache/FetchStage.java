package app.cache;

// Stand-in for the ad SDK's fetch stage.
final class FetchStage extends SdkObject { FetchStage(Object... parts) { super(parts); } }
