package app.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * The streams of a station, in order of preference.
 */
public class TrackList {
    private final List<Request> tracks;

    public TrackList(List<Request> tracks) {
        // A copy, so later changes to the caller's list do not show here.
        this.tracks = new ArrayList<Request>(tracks);
    }

    public int trackCount() {
        return tracks.size();
    }

    /**
     * Index 0 is the preferred stream; an index out of range throws.
     */
    public Request getTrack(int index) {
        return tracks.get(index);
    }
}
