package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the static config.
final class StaticConfigFactory {
  static Provider create() { return SdkObject::new; }
}
