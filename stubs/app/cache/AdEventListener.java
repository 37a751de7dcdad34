package app.cache;

// Stand-in for the ad SDK's ad event listener type.
interface AdEventListener {}
