package app.cache;

import java.util.Collections;
import java.util.Set;
import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the phase listeners: one binding of its inputs.
final class PhaseListenersFactory extends SdkObject implements Provider<Set<ListenerBinding<PhaseListener>>> {
  PhaseListenersFactory(Object... inputs) { super(inputs); }

  @Override
  public Set<ListenerBinding<PhaseListener>> get() {
    return Collections.singleton(new ListenerBinding<>(values(parts)));
  }
}
