package app.cache;

// Stand-in for the ad SDK's ad controller.
final class AdController extends SdkObject { AdController(Object... parts) { super(parts); } }
