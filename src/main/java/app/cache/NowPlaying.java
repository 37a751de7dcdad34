package app.cache;

/**
 * The track on air: artist, title, cover art URL, and when it was seen.
 */
public class NowPlaying {
    public String artist;
    public String title;
    public String coverUrl;
    public long timestamp;

    /** The same track: same artist and title. */
    public boolean isSame(NowPlaying other) {
        // Compares only artist and title; coverUrl and timestamp may differ.
        return other != null && equal(artist, other.artist) && equal(title, other.title);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        // For example, "A" and "B" give "A - B". With no artist the title is given alone, even
        // when it is null.
        return artist == null || artist.isEmpty() ? title : artist + " - " + title;
    }
}
