package app.cache;

/**
 * Looks up versioned files in the cache, locally or with a refresh.
 */
public interface FetchApi {

    FetchResult fetchLocal(String fileName, String version);

    FetchResult fetchLatest(String fileName, String version, RequestConfigurer condConfig);
}
