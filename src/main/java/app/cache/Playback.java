package app.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Playback of the list pages' items; for now only the sources they are played from.
 */
public class Playback {
    /**
     * Where an item is played from: the channel list, the favourites or the recordings. SeekPanel
     * also reads a source as what it plays: duration and position (ms), whether it is live, the
     * media's key and the bookmark slots stored under a key. Until the player and the bookmark store
     * answer here, a source answers from the media last set on it and keeps the slots in memory.
     */
    public enum Source {
        CHN, FAV, REC;

        private static final Map<String, long[]> bookmarks = new HashMap<>();
        private Media media = new Media();

        public Media getMedia() {
            return media;
        }

        public void setMedia(Media media) {
            this.media = media;
        }

        public long getDuration() {
            return media.duration;
        }

        public long getPosition() {
            return media.position;
        }

        public boolean isLive() {
            return media.live;
        }

        /** The slot times stored under the key, or null when none are. */
        public long[] loadBookmarks(String key) {
            return bookmarks.get(key);
        }

        public void saveBookmarks(String key, long[] times) {
            bookmarks.put(key, times.clone());
        }

        /** Put after a number of minutes on a step button. */
        public String getMinuteSuffix() {
            return "m";
        }
    }

    /** What a source plays, as SeekPanel sees it. */
    public static class Media {
        public final Info info = new Info();
        public long duration, position;
        public boolean live;
    }

    public static class Info {
        /** Names the media's bookmark slots. */
        public String key = "";
    }
}
