package app.cache;

/**
 * What the player tells about playback: the station and stream it takes, its progress, and its
 * start, pause, stop and errors (onError with a PlaybackError code).
 */
public interface PlaybackListener {
    void onPlayingChanged(boolean playing);

    void onInfo(String what, int extra);

    void onError(String what, int extra);

    void onStatus(String status);

    /**
     * Sent after a stream resolves: index is the 0-based stream chosen, count the station's number
     * of streams.
     */
    void onRequestProgress(String station, int index, Request request, int count);

    /**
     * Sent before resolving starts, with the station's title.
     */
    void onRequest(String station, Request request);

    void onStationChanged(Recording station);

    void onStarted();

    void onSourceChanged();

    void onPaused();

    void onStopped();
}
