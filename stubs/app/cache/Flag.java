package app.cache;

// Stand-in for the ad SDK's flag: a setting with its default value.
final class Flag<T> { final T defaultValue; Flag(T defaultValue) { this.defaultValue = defaultValue; } }
