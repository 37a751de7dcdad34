package app.cache;

// Stand-in for the ad SDK's host module, which the app hands to a component.
final class HostModule {}
