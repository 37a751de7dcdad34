package app.cache;

// Stand-in for the ad SDK's phases of a signal request.
enum SignalPhase { GMS_SIGNALS, BUILD_URL, HTTP, PRE_PROCESS }
