package app.cache;

import javax.inject.Provider;

// Stand-in for the ad SDK's factory of the ad logger.
final class AdLoggerFactory {
  static Provider<AdLogger> create(SettingsModule settings) { return () -> provide(settings); }

  static AdLogger provide(SettingsModule settings) { return new AdLogger(settings); }
}
