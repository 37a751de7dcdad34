package app.cache;

// Stand-in for the ad SDK's factory of the network source.
final class NetworkSourceFactory {
  static Object provide() { return new SdkObject(); }
}
