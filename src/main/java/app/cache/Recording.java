package app.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * The playable item: a station with its streams (tracks), or a recorded file (type "file", url
 * its path or content URI), and the now-playing history and schedules found for it.
 */
public class Recording extends Station {
    /**
     * For a file the player opens url as is; a stream's URL comes from resolving tracks.
     */
    public String url;
    public String details;
    public String name;
    public String stationId;
    public String type;
    public String logoUrl;
    public String genre;
    /** What is shown and played for a recorded file. */
    public Metadata metadata;
    /** The streams (none for a file); each is also a now-playing source through its meta type. */
    public TrackList tracks = new TrackList(new ArrayList<Request>());
    /** Newest first. */
    public List<NowPlaying> history;
    public Schedule schedule;
    public Schedule[] schedules;
    public ScheduleEntry currentProgram;

    /** The placeholder for "nothing played yet" has no id. */
    public boolean isEmpty() {
        return id == null;
    }

    public String getId() {
        return id;
    }

    public boolean isFile() {
        // Compared from the literal, so a null type counts as a stream.
        return "file".equals(type);
    }
}
