package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the build info signal: each get makes one of its inputs.
final class BuildInfoSignalFactory extends SdkObject implements Provider<BuildInfoSignal> {
  BuildInfoSignalFactory(Object... inputs) { super(inputs); }

  @Override public BuildInfoSignal get() { return new BuildInfoSignal(values(parts)); }
}
