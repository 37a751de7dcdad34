package app.cache;

/**
 * A cache of images that can give back memory.
 */
public interface ImageCache {
    /**
     * What each level frees is up to the cache.
     */
    void trimMemory(int level);
}
