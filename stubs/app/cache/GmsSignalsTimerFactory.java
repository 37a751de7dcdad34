package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the GMS_SIGNALS phase timer.
final class GmsSignalsTimerFactory {
  static Provider<PhaseTimer> create() { return () -> new PhaseTimer(SignalPhase.GMS_SIGNALS); }
}
