package app.cache;

// Stand-in for the ad SDK's request pipeline.
final class RequestPipeline extends SdkObject { RequestPipeline(Object... parts) { super(parts); } }
