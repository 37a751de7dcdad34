package app.cache;

/**
 * What the list pages show beside their items: the filter text and the state of playback.
 * Playback keeps the current one; each page keeps its own copy, brought up to date on each
 * update.
 */
public class PageState {
    public final Filter filter = new Filter();
    public final PlaybackInfo playback = new PlaybackInfo();

    public static class Filter {
        /**
         * Empty in a fresh state; written only within this package.
         */
        String text = "";

        public String getText() {
            return text;
        }
    }

    public static class PlaybackInfo {
        public Playback.State state = Playback.State.STOPPED;
        /** The station chosen to play, or null before one was. */
        public String stationId;
        public String nowPlaying = "";
        /** Position and length (ms) of a file being played; 0 for a stream. */
        public long position, duration;
    }

    /** A copy of another PageState, or the empty state for null. */
    public PageState(Object from) {
        // Anything that is not a PageState, null included, leaves the defaults: STOPPED, an empty
        // filter and text, and no station.
        if (from instanceof PageState) update((PageState) from);
    }

    public void update(PageState other) {
        // Each field is copied, so later changes to other do not show here.
        if (other == null) return;
        filter.text = other.filter.text;
        playback.state = other.playback.state;
        playback.stationId = other.playback.stationId;
        playback.nowPlaying = other.playback.nowPlaying;
        playback.position = other.playback.position;
        playback.duration = other.playback.duration;
    }
}
