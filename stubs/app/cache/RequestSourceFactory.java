package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the request source.
final class RequestSourceFactory {
  static Provider create() { return SdkObject::new; }
}
