package app.cache;

/**
 * The state a load reports through ResultCallback.onState.
 */
public enum LoadState {
    /**
     * The only state a load can report through onState.
     */
    QUEUED
}
