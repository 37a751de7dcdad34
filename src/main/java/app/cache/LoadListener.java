package app.cache;

/**
 * Hears that ImageLoader's local level (onLocalQuiet) or network level (onNetworkQuiet) has gone quiet,
 * with the loads that succeeded and failed since it was last quiet (-1 for none counted last).
 */
public interface LoadListener {
    /**
     * The counts cover only the loads since that level last went quiet.
     */
    void onLocalQuiet(int done, int failed);

    void onNetworkQuiet(int done, int failed);
}
