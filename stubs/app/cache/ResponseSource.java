package app.cache;

// Stand-in for the ad SDK's response source.
final class ResponseSource extends SdkObject { ResponseSource(Object... parts) { super(parts); } }
