package app.cache;

// Stand-in for the ad SDK's null checks of provided values.
final class NullChecks {
  static <T> T checkNotNull(T value, String message) {
    if (value == null) {
      throw new NullPointerException(message);
    }
    return value;
  }
}
