package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the timer signal: each get makes one of its inputs.
final class TimerSignalFactory extends SdkObject implements Provider<TimerSignal> {
  TimerSignalFactory(Object... inputs) { super(inputs); }

  @Override public TimerSignal get() { return new TimerSignal(values(parts)); }
}
