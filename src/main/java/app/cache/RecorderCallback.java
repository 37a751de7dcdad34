package app.cache;

/**
 * Told when a recording fails or is finished.
 */
public interface RecorderCallback {
    void onError(String error);

    /**
     * millis is the recorded length; path is the one start was given.
     */
    void onFinished(long millis, String path);
}
