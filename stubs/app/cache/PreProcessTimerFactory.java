package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the PRE_PROCESS phase timer.
final class PreProcessTimerFactory {
  static Provider<PhaseTimer> create() { return () -> new PhaseTimer(SignalPhase.PRE_PROCESS); }
}
