package app.cache;

import java.util.LinkedHashMap;
import java.util.Map;

// Stand-in for the ad SDK's map provider: a new map of each key to what its provider gives.
final class MapProviderFactory implements Provider<Map<Object, Object>> {
  private final Map<Object, Provider> providers;

  private MapProviderFactory(int size) {
    providers = new LinkedHashMap<>(size);
  }

  static MapProviderFactory builder(int size) {
    return new MapProviderFactory(size);
  }

  MapProviderFactory put(Object key, Provider value) {
    providers.put(key, value);
    return this;
  }

  Provider build() {
    return this;
  }

  @Override
  public Map<Object, Object> get() {
    Map<Object, Object> map = new LinkedHashMap<>(providers.size());
    for (Map.Entry<Object, Provider> entry : providers.entrySet()) {
      map.put(entry.getKey(), entry.getValue().get());
    }
    return map;
  }
}
