package app.cache;

import javax.inject.Provider;

// Stand-in helper for the ad SDK's objects, which are not rebuilt: each holds the parts it is made from.
class SdkObject {
  final Object[] parts;

  SdkObject(Object... parts) {
    this.parts = parts;
  }

  // The inputs of a factory with each provider among them replaced by what it gives.
  static Object[] values(Object... inputs) {
    Object[] values = inputs.clone();
    for (int i = 0; i < values.length; i++) {
      if (values[i] instanceof Provider) {
        values[i] = ((Provider<?>) values[i]).get();
      }
    }
    return values;
  }
}
