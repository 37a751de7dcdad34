package app.cache;

/**
 * Gives the app's file cache.
 */
public interface CacheProvider {
    CacheStore getCache();
}
