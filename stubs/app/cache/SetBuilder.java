package app.cache;

import java.util.LinkedHashSet;
import java.util.Set;

// Stand-in for the ad SDK's set builder.
final class SetBuilder {
  private final Set<Object> set;

  private SetBuilder(int expectedSize) {
    set = new LinkedHashSet<>(expectedSize);
  }

  static SetBuilder withExpectedSize(int expectedSize) {
    return new SetBuilder(expectedSize);
  }

  SetBuilder add(Object element) {
    set.add(element);
    return this;
  }

  Set build() {
    return set;
  }
}
