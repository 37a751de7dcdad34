package app.cache;

/**
 * Hears how a load goes: queued (onState), then its value or its error. An immediate error ends
 * the load; otherwise another level tries next.
 */
public interface ResultCallback<T> {
    void onError(Exception e, boolean immediate);

    void onSuccess(T value);

    /**
     * Progress such as queueing, which may come before the value or the error.
     */
    void onState(LoadState state);
}
