package app.cache;

import java.io.File;

/**
 * The now-playing metadata of the station being played: its last update and listeners. As a
 * NowPlayingService it answers for a group of stations with the last track found for one of them.
 */
public interface MetadataService extends NowPlayingService {
    File getMetaDir();

    MetadataUpdate getLastUpdate();

    void addListener(MetadataListener listener);

    /** The last track found for a station of the group (id "group-..."), or "" when none. */
    @Override
    default String fetchNowPlaying(String group, Object unused) {
        MetadataUpdate u = getLastUpdate();
        // The "-" after group keeps group "a" from matching station "ab-1". Only the last update
        // is looked at, whichever station it came from.
        if (u == null || u.nowPlaying == null || !u.stationId.startsWith(group + "-"))
            return "";
        // The same text as NowPlaying.toString: "artist - title", or the title alone.
        return u.nowPlaying.toString();
    }

    class MetadataUpdate {
        public final String stationId;
        public final NowPlaying nowPlaying;

        public MetadataUpdate(String stationId, NowPlaying nowPlaying, ScheduleEntry program, Schedule schedule) {
            this.stationId = stationId;
            this.nowPlaying = nowPlaying;
        }
    }
}
