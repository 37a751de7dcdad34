package app.cache;

// Stand-in for the ad SDK's ad presenter.
final class AdPresenter extends SdkObject { AdPresenter(Object... parts) { super(parts); } }
