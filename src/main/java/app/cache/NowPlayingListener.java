package app.cache;

/**
 * Told when the now-playing text of a key changes.
 */
public interface NowPlayingListener {
    /**
     * value is the new text for key.
     */
    void onValueChanged(String key, String value);
}
