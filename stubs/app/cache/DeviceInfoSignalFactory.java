package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the device info signal: each get makes one of its inputs.
final class DeviceInfoSignalFactory extends SdkObject implements Provider<DeviceInfoSignal> {
  DeviceInfoSignalFactory(Object... inputs) { super(inputs); }

  @Override public DeviceInfoSignal get() { return new DeviceInfoSignal(values(parts)); }
}
