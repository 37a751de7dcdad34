package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the ad unit id, which the request module holds.
final class AdUnitIdFactory {
  static Provider<String> create(RequestModule module) { return () -> module.adUnitId; }
}
