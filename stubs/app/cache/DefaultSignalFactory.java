package app.cache;

// Stand-in for the ad SDK's factory of the default signal source.
final class DefaultSignalFactory {
  static Object provide() { return new SignalSource(); }
}
