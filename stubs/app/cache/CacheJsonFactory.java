package app.cache;

import javax.inject.Provider;
import org.json.JSONObject;

// Stand-in for the ad SDK's factory of the host's cache JSON, which is not rebuilt: each get gives a new empty one.
final class CacheJsonFactory extends SdkObject implements Provider<JSONObject> {
  CacheJsonFactory(Object... inputs) { super(inputs); }

  @Override public JSONObject get() { return new JSONObject(); }
}
