package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the response source.
final class ResponseSourceFactory {
  static Provider create() { return ResponseSourceFactory::provide; }

  static ResponseSource provide() { return new ResponseSource(); }
}
