/*
 * Declares a cache store that exposes its cache directory and hands out files and indexes by name.
 */
package app.cache;

import java.io.File;

public interface CacheStore {
    File getCacheDir();

    File getFile(String fileName, RequestConfigurer condConfig);

    CacheIndex getIndex(String fileName, RequestConfigurer condConfig);

    CacheIndex openIndex(String indexName);
}
