package app.cache;

import java.util.Collections;
import java.util.Set;
import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the session's interaction listeners: one binding of the inputs.
final class SessionEventListenersFactory {
  static Provider<Set<ListenerBinding<InteractionListener>>> create(Object... inputs) {
    return () -> Collections.singleton(new ListenerBinding<>(SdkObject.values(inputs)));
  }
}
