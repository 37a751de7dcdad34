/*
 * Implements each PlaybackListener callback with an empty body, so it can be registered where a
 * listener is required but nothing should happen, or subclassed to override only some callbacks.
 */
package app.cache;

public class NoOpPlaybackListener implements PlaybackListener {
    @Override
    public void onPlayingChanged(boolean playing) {

    }

    @Override
    public void onInfo(String msg, int extra) {

    }

    @Override
    public void onError(String aMessage, int code) {

    }

    @Override
    public void onStatus(String msg) {

    }

    @Override
    public void onRequestProgress(String stationName, int trackPosition, Request aTrack, int trackCount) {

    }

    @Override
    public void onRequest(String stationName, Request aTrack) {

    }

    @Override
    public void onStationChanged(Recording aStation) {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onSourceChanged() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onStopped() {

    }
}
