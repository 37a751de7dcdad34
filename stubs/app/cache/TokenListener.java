package app.cache;

// Stand-in for the ad SDK's token listener type.
interface TokenListener {}
