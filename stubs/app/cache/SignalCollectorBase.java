package app.cache;

import org.json.JSONObject;

// Stand-in for the ad SDK's signal collector component.
abstract class SignalCollectorBase {
  abstract SignalAggregator<JSONObject> signalAggregator();

  abstract SignalAggregator<JSONObject> lazySignalAggregator();

  abstract PhaseTracker phaseTracker();
}
