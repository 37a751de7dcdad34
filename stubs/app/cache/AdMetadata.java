package app.cache;

// Stand-in for the ad SDK's ad metadata, of which only the listener type is used.
final class AdMetadata { interface Listener {} }
