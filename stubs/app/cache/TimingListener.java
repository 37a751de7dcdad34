package app.cache;

// Stand-in for the ad SDK's timing listener type.
interface TimingListener {}
