package app.cache;

/**
 * Now-playing text by key, with listeners told of changes.
 */
public interface NowPlayingSource {
    /**
     * Gives the current text; listeners hear about later changes.
     */
    String lookup(String key);

    void addListener(NowPlayingListener listener);
}
