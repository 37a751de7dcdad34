package app.cache;

// Stand-in for the ad SDK's scoped module, which the app hands to a component.
final class ScopedModule {}
