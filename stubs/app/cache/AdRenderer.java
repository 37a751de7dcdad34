package app.cache;

// Stand-in for the ad SDK's ad renderer.
final class AdRenderer extends SdkObject { AdRenderer(Object... parts) { super(parts); } }
