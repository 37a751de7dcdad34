package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the clock source.
final class ClockSourceFactory {
  static Provider create() { return ClockSourceFactory::provide; }

  static ClockSource provide() { return new ClockSource(); }
}
