package app.cache;

// Stand-in for the ad SDK's flags: the signal timeouts, in milliseconds.
final class Flags {
  static final Flag<Long> deviceInfoTimeout = new Flag<>(1000L);
  static final Flag<Long> buildInfoTimeout = new Flag<>(1000L);
}
