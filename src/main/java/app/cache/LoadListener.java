package app.cache;

/**
 * Hears that ImageLoader's local level (onLoaded) or network level (onFailed) has gone quiet,
 * with the loads that succeeded and failed since it was last quiet (-1 for none counted last).
 */
public interface LoadListener {
    void onLoaded(int loading, int loaded);

    void onFailed(int loading, int loaded);
}
