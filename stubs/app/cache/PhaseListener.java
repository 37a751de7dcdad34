package app.cache;

// Stand-in for the ad SDK's phase listener type.
interface PhaseListener {}
