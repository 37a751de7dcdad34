package app.cache;

import java.util.List;

/**
 * The index of a file group: its lines ("<name>-<version>") and when it must be fetched again.
 */
public interface CacheIndex {
    long getExpiry();

    /**
     * Each line is "<name>-<version>", the same form as a CachedFile's name.
     */
    List<String> getLines();
}
