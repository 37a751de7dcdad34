package app.cache;

// Stand-in for the ad SDK's signal listener type.
interface SignalListener {}
