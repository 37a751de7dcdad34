package app.cache;

/**
 * Callbacks of the player's state (idle, fetching) and transport (pause, resume, stop, reset at a
 * new station); each does nothing until overridden.
 */
public class PlayerCallbacks {
    public void onIdle() {
    }

    public void onFetching() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    /**
     * Called at the start of every resolve, for files as well as streams.
     */
    public void onReset() {
    }
}
