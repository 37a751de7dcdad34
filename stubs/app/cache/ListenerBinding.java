package app.cache;

// Stand-in for the ad SDK's listener binding.
final class ListenerBinding<T> extends SdkObject { ListenerBinding(Object... parts) { super(parts); } }
