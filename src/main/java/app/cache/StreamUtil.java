package app.cache;

/**
 * The icon loaders' name for StreamUtil2's stream helpers (closeQuietly, copy).
 */
public class StreamUtil extends StreamUtil2 {
}
