package app.cache;

// Stand-in for the ad SDK's tracker module, which the app hands to a component.
final class TrackerModule {}
