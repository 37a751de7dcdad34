package app.cache;

/**
 * The codes that the player hands to PlaybackListener.onError with the failure's text.
 */
public class PlaybackError {
    /** The stream, playlist or file is not there. */
    public static final int NOT_FOUND = 1;
    /** The stream could not be reached or broke off. */
    public static final int NETWORK = 2;
}
