package app.cache;

// Stand-in for the ad SDK's request module: holds the ad unit id that the app hands in.
final class RequestModule {
  final String adUnitId;

  RequestModule(String adUnitId) {
    this.adUnitId = adUnitId;
  }
}
