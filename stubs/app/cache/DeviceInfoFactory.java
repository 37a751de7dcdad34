package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the device info: makes one from the inputs given.
final class DeviceInfoFactory {
  static Provider<DeviceInfo> create(Object... inputs) {
    return () -> new DeviceInfo(SdkObject.values(inputs));
  }
}
