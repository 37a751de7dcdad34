package app.cache;

// Stand-in for the ad SDK's settings module, which the app hands to a component.
final class SettingsModule {}
