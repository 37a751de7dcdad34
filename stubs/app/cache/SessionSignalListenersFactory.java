package app.cache;

import java.util.Collections;
import java.util.Set;
import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the session's signal listeners: one binding of the inputs.
final class SessionSignalListenersFactory {
  static Provider<Set<ListenerBinding<SignalListener>>> create(Object... inputs) {
    return () -> Collections.singleton(new ListenerBinding<>(SdkObject.values(inputs)));
  }
}
