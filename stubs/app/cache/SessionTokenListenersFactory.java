package app.cache;

import java.util.Collections;
import java.util.Set;
import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the session's token listeners: one binding of the inputs.
final class SessionTokenListenersFactory {
  static Provider<Set<ListenerBinding<TokenListener>>> create(Object... inputs) {
    return () -> Collections.singleton(new ListenerBinding<>(SdkObject.values(inputs)));
  }
}
