package app.cache;

import java.io.File;

/**
 * A versioned file of the cache, "<name>-<version>", fresh for maxAgeSeconds after it was written
 * or touched.
 */
public class CachedFile implements FetchResult {

    private final File file;
    private final int maxAgeSeconds;

    public CachedFile(File file, int maxAgeSeconds) {
        this.file = file;
        this.maxAgeSeconds = maxAgeSeconds;
    }

    public long getExpiry() {
        // Multiplied as long so a large maxAgeSeconds cannot overflow int: 86400 gives 86,400,000
        // ms.
        return file.lastModified() + maxAgeSeconds * 1000L;
    }

    /** The file's version, the part of its name after the last '-', which ResourceFetcher compares with the index's. */
    public String getVersion() {
        String name = file.getName();
        // With no '-' in the name, lastIndexOf gives -1 and the whole name is returned.
        return name.substring(name.lastIndexOf('-') + 1);
    }

    public void touch(long now) {
        file.setLastModified(now);
    }
}
