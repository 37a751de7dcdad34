package app.cache;

/**
 * The player as its companions see it: what it plays, and its callbacks and listeners.
 */
public interface PlayerHost {
    /**
     * Callbacks and listeners are only ever added; this interface offers no way to remove one.
     */
    void addCallbacks(PlayerCallbacks callbacks);

    void addListener(PlaybackListener listener);

    /** The station being played, or null before anything was played. */
    Recording getCurrentStation();

    /** The station being played; an empty Recording before anything was played. */
    Recording getCurrent();

    /** 1 while a file plays, 0 for a stream. */
    int getSourceType();

    /** The length given with the last play (for a file, in seconds). */
    int getLengthSec();
}
