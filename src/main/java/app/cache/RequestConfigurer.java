package app.cache;

/**
 * Given the parameters of a cache request before it is fetched.
 */
public interface RequestConfigurer {
    /**
     * Runs before the fetch, on the params of that one request.
     */
    void configure(RequestParams params);
}
