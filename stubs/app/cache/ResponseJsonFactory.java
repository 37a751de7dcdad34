package app.cache;

import javax.inject.Provider;
import org.json.JSONObject;

// Stand-in for the ad SDK's factory of the host's response JSON, which is not rebuilt: each get gives a new empty one.
final class ResponseJsonFactory extends SdkObject implements Provider<JSONObject> {
  ResponseJsonFactory(Object... inputs) { super(inputs); }

  @Override public JSONObject get() { return new JSONObject(); }
}
