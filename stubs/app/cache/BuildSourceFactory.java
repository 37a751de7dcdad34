package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the build source.
final class BuildSourceFactory {
  static Provider create() { return BuildSourceFactory::provide; }

  static BuildSource provide() { return new BuildSource(); }
}
