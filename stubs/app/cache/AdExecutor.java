package app.cache;

// Stand-in for the ad SDK's ad executor.
final class AdExecutor extends SdkObject { AdExecutor(Object... parts) { super(parts); } }
