/*
 * Declares fetching a group's named item from local data or with request configuration.
 */
package app.cache;

public interface FetchApi {

    FetchResult fetchLocal(String group, String name);

    FetchResult fetchLatest(String group, String name, RequestConfigurer condConfig);
}
