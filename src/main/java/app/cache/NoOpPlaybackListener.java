package app.cache;

/**
 * A PlaybackListener that ignores every callback. Subclass it and override only the callbacks you
 * need.
 */
public class NoOpPlaybackListener implements PlaybackListener {
    @Override
    public void onEnabledChanged(boolean enabled) {

    }

    @Override
    public void onProgress(String msg, int progress) {

    }

    @Override
    public void onWarning(String aMessage, int progress) {

    }

    @Override
    public void onMessage(String msg) {

    }

    @Override
    public void onTrackStart(String stationName, int trackPosition, Request aTrack, int trackCount) {

    }

    @Override
    public void onTrackLoad(String tuner, Request aTrack) {

    }

    @Override
    public void onStationChanged(Recording aStation) {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onFetching() {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onIdle() {

    }
}
