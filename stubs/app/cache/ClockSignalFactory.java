package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the clock signal: each get makes one of its inputs.
final class ClockSignalFactory extends SdkObject implements Provider<ClockSignal> {
  ClockSignalFactory(Object... inputs) { super(inputs); }

  @Override public ClockSignal get() { return new ClockSignal(values(parts)); }
}
