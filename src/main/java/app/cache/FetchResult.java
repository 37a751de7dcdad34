package app.cache;

/**
 * A file that FetchApi found.
 */
public interface FetchResult {
}
