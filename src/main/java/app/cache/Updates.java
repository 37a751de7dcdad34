package app.cache;

/**
 * The update codes that Playback sends to the list pages, each at the event that causes it.
 */
public class Updates {
    /** The country changed: the pages load their lists again from the start. */
    public static final int RELOAD = 0;
    /** The filter text changed. */
    public static final int FILTER = 1;
    /** The channel data was reset. */
    public static final int CHANNELS = 3;
    /** A channel was moved to another position. */
    public static final int CHANNEL_ORDER = 4;
    /** The groups changed: one was opened, closed or moved, or the data was reset. */
    public static final int GROUPS = 5;
    /** The recordings changed. */
    public static final int RECORDINGS = 6;
    /** Another station was chosen to play. */
    public static final int STATION = 7;
    /** The playing station's now-playing text changed. */
    public static final int NOW_PLAYING = 8;
    /** The player's state changed (stopped, loading, playing). */
    public static final int STATE = 9;
    /** A progress tick while playing: position and received bytes. */
    public static final int PROGRESS = 10;

    /**
     * Hears each update with its code, one of the constants above. There is no code 2, so a switch
     * over them needs no case for it.
     */
    public interface Listener {
        void onUpdate(int code, PageState state);
    }
}
