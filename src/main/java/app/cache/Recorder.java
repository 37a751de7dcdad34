package app.cache;

/**
 * Records what the player plays.
 */
public interface Recorder {
    /**
     * StreamRecorder calls onFinished only when stop ends an actual recording.
     */
    void setCallback(RecorderCallback callback);

    /** Starts writing to path; gives an error text, or null. */
    String start(String path, int bitrate, int format);

    boolean isRecording();

    /** Stops; the callback gets the length and path. Gives an error text, or null. */
    String stop();

    /** The length recorded so far in ms. */
    long getDuration();
}
