package app.cache;

/**
 * The app's shared services for the list pages; made anew at each start of the app.
 */
public class Services {
    private static Services instance;
    private final Playback playback = new Playback();

    public static Services getInstance() {
        // Null until start has run; each start replaces the instance and its Playback.
        return instance;
    }

    /** Called by RadioSvc.start once the player and its companions exist. */
    public static void start() {
        instance = new Services();
    }

    public Playback getPlayback() {
        return playback;
    }
}
