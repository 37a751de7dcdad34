package app.cache;

/**
 * The policies of the cache levels: memory (filled from local files), disk (filled from the
 * mirrors) and text (now-playing text).
 */
public class CacheConfig {

    /**
     * Each level has its own policy and so its own worker; loads of different levels run side by
     * side.
     */
    private final CachePolicy memory = new CachePolicy();
    private final CachePolicy disk = new CachePolicy();
    private final CachePolicy text = new CachePolicy();

    public CachePolicy memoryPolicy() {
        return memory;
    }

    public CachePolicy diskPolicy() {
        return disk;
    }

    public CachePolicy textPolicy() {
        return text;
    }
}
