package app.cache;

// Stand-in for the ad SDK's request handler.
final class RequestHandler extends SdkObject { RequestHandler(Object... parts) { super(parts); } }
