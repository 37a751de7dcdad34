package app.cache;

// Stand-in for the ad SDK's flag store, in which every flag keeps its default.
final class FlagStore {
  private static final FlagStore INSTANCE = new FlagStore();

  static FlagStore instance() { return INSTANCE; }

  <T> T get(Flag<T> flag) { return flag.defaultValue; }
}
