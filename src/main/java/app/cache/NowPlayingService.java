package app.cache;

/**
 * Gives the now-playing text for a key.
 */
public interface NowPlayingService {
    /**
     * MetadataService returns "" rather than null when it has no track.
     */
    String fetchNowPlaying(String key, Object options);
}
