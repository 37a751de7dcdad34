package app.cache;

// Stand-in for the ad SDK's build source.
final class BuildSource extends SdkObject { BuildSource(Object... parts) { super(parts); } }
