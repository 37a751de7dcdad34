package app.cache;

// Stand-in for the ad SDK's request context.
final class RequestContext extends SdkObject { RequestContext(Object... parts) { super(parts); } }
