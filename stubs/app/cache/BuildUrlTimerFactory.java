package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the BUILD_URL phase timer.
final class BuildUrlTimerFactory {
  static Provider<PhaseTimer> create() { return () -> new PhaseTimer(SignalPhase.BUILD_URL); }
}
