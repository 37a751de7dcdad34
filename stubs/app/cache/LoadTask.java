package app.cache;

// Stand-in for the ad SDK's load task.
final class LoadTask extends SdkObject { LoadTask(Object... parts) { super(parts); } }
