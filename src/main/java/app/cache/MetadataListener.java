package app.cache;

/**
 * Told when the playing station's schedule, programme or track changes.
 */
public interface MetadataListener {
    /**
     * Playback ignores a call whose nowPlaying is null.
     */
    void onMetadata(String stationId, NowPlaying nowPlaying, ScheduleEntry program, Schedule schedule);
}
