package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the ad presenter: each get makes one of its inputs.
final class AdPresenterFactory extends SdkObject implements Provider<AdPresenter> {
  AdPresenterFactory(Object... inputs) { super(inputs); }

  @Override public AdPresenter get() { return new AdPresenter(values(parts)); }
}
