package app.cache;

// Stand-in for the ad SDK's preconditions.
final class Preconditions {
  static <T> T checkNotNull(T value, String message) {
    if (value == null) {
      throw new NullPointerException(message);
    }
    return value;
  }
}
