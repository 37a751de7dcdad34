package app.cache;

// Stand-in for the ad SDK's app event listener type.
interface AppEventListener {}
