package app.cache;

import java.io.File;
import java.util.List;

/**
 * An index read from its file in the cache; it is fresh for maxAgeSeconds after the file was
 * written.
 */
public class FileCacheIndex implements CacheIndex {

    private final File file;
    private final int maxAgeSeconds;
    private final List<String> lines;

    public FileCacheIndex(File file, int maxAgeSeconds, List<String> lines) {
        this.file = file;
        this.maxAgeSeconds = maxAgeSeconds;
        this.lines = lines;
    }

    @Override
    public long getExpiry() {
        // 1000L makes the sum a long: a day of 86400 s adds 86,400,000 ms. A missing file has
        // lastModified 0, so it is long expired.
        return file.lastModified() + maxAgeSeconds * 1000L;
    }

    @Override
    public List<String> getLines() {
        return lines;
    }
}
