package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the load task: each get makes one of its inputs.
final class ScopedLoadTaskFactory extends SdkObject implements Provider<LoadTask> {
  ScopedLoadTaskFactory(Object... inputs) { super(inputs); }

  @Override public LoadTask get() { return new LoadTask(values(parts)); }
}
