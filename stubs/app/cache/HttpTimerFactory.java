package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the HTTP phase timer.
final class HttpTimerFactory {
  static Provider<PhaseTimer> create() { return () -> new PhaseTimer(SignalPhase.HTTP); }
}
