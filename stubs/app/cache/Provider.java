package app.cache;

// Stand-in for the ad SDK's provider: gives an object of the graph.
interface Provider<T> {
  T get();
}
