package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the device source.
final class DeviceSourceFactory {
  static Provider create() { return DeviceSourceFactory::provide; }

  static DeviceSource provide() { return new DeviceSource(); }
}
