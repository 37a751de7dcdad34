package app.cache;

import org.json.JSONObject;

// Stand-in for the ad SDK's factory of the signal aggregator, which keeps lazy sources as they are.
final class SignalAggregatorFactory {
  static SignalAggregator<JSONObject> create(Object... sources) { return new SignalAggregator<>(sources); }
}
