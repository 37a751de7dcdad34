package app.cache;

// Stand-in for the ad SDK's scoped ad loader.
final class ScopedAdLoader extends SdkObject { ScopedAdLoader(Object... parts) { super(parts); } }
