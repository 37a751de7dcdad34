package app.cache;

/**
 * Follows the recordings: their start and stop, the list's changes, and (as a RecorderCallback)
 * each finished or failed recording.
 */
public interface RecordingObserver extends RecorderCallback {
    void onRecordingStarted();

    void onRecordingStopped();

    void onRecordingRemoved(Recording rec);

    /**
     * Fired for any change to the list, without saying which entries changed.
     */
    void onRecordingsChanged();
}
