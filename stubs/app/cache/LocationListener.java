package app.cache;

// Stand-in for the ad SDK's location listener type.
interface LocationListener {}
