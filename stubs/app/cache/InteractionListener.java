package app.cache;

// Stand-in for the ad SDK's interaction listener type.
interface InteractionListener {}
