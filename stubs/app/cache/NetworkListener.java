package app.cache;

// Stand-in for the ad SDK's network listener type.
interface NetworkListener {}
