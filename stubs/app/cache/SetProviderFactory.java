package app.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// Stand-in for the ad SDK's set provider: a new set of what its single and collection providers give.
final class SetProviderFactory implements Provider<Set<Object>> {
  private final List<Provider> singles;
  private final List<Provider> collections;

  private SetProviderFactory(int singleCount, int collectionCount) {
    singles = new ArrayList<>(singleCount);
    collections = new ArrayList<>(collectionCount);
  }

  static SetProviderFactory builder(int singleCount, int collectionCount) {
    return new SetProviderFactory(singleCount, collectionCount);
  }

  SetProviderFactory addProvider(Provider provider) {
    singles.add(provider);
    return this;
  }

  SetProviderFactory addCollectionProvider(Provider provider) {
    collections.add(provider);
    return this;
  }

  Provider build() {
    return this;
  }

  @Override
  public Set<Object> get() {
    Set<Object> set = new LinkedHashSet<>();
    for (Provider provider : singles) {
      set.add(provider.get());
    }
    for (Provider provider : collections) {
      set.addAll((Collection<?>) provider.get());
    }
    return set;
  }
}
