package app.cache;

import android.content.Context;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import kom.aacx.YPlayer;

/**
 * The app's player. Playing a Recording moves it through the worker states 2 (resolving its
 * stream with ResolverFactory) and 3 (streaming it through YPlayer) back to 1 (idle); its state
 * listeners, PlayerCallbacks and PlaybackListeners are told at each step. Its recorder records
 * what it plays.
 */
public class RadioPlayer extends StateWorker implements PlayerHost {
    final YPlayer engine;
    /** StateWorker.stop() and Recorder.stop() share a signature, so the Recorder is this part. */
    public final Recorder recorder = new StreamRecorder();
    /**
     * Listeners are walked on the worker thread while others may add; a CopyOnWriteArrayList lets
     * adding during a walk go on without ConcurrentModificationException.
     */
    private final List<PlayerCallbacks> callbacks = new CopyOnWriteArrayList<PlayerCallbacks>();
    private final List<PlaybackListener> playbackListeners = new CopyOnWriteArrayList<PlaybackListener>();

    /**
     * Never null: an empty placeholder until the first play, which getCurrentStation maps to null.
     */
    private Recording current = new Recording();
    private long startMs;
    private int lengthSec = -1;
    private int streamIndex;
    /**
     * The play waiting for the current one to stop; onComplete starts it.
     */
    private Recording pending;
    private long pendingStartMs;
    private int pendingLengthSec, pendingIndex;
    private String url;
    private Properties headers;
    /**
     * pause and resume are not synchronized, and isActive is read from the drawing side; volatile
     * keeps the flag visible across threads.
     */
    private volatile boolean paused;
    private int volume = 100;
    private float fade = 1f;
    private int currentTab;

    public RadioPlayer(Context context) {
        super(RadioPlayer.class.toString());
        engine = new YPlayer(context);
    }

    /**
     * Plays rec: a file from startMs, its length being lengthSec seconds (-1 when unknown), or the
     * stream of index streamIndex (-1 for the first). What is playing is stopped first. Gives an
     * error text, or null.
     */
    public synchronized String play(Recording rec, long startMs, int lengthSec, int streamIndex) {
        // A stream needs at least one track; a file needs none.
        if (!rec.isFile() && rec.tracks.trackCount() == 0)
            return "No stream";
        // While busy, the request is queued and the current play stopped; a second call before
        // that completes replaces the queued one.
        if (getState() != 1) {
            pending = rec;
            pendingStartMs = startMs;
            pendingLengthSec = lengthSec;
            pendingIndex = streamIndex;
            stop();
            // Null here means queued, not yet started.
            return null;
        }
        begin(rec, startMs, lengthSec, streamIndex);
        return null;
    }

    private void begin(Recording rec, long startMs, int lengthSec, int streamIndex) {
        current = rec;
        this.startMs = startMs;
        this.lengthSec = lengthSec;
        this.streamIndex = streamIndex;
        // A new play clears any pause and the sleep fade.
        paused = false;
        fade = 1f;
        // Listeners hear of the station before the worker starts.
        for (PlaybackListener l : playbackListeners)
            l.onStationChanged(rec);
        startAsync();
    }

    @Override
    protected synchronized void onComplete() {
        // Starts the play queued while the last one was stopping.
        if (pending != null) {
            Recording rec = pending;
            pending = null;
            begin(rec, pendingStartMs, pendingLengthSec, pendingIndex);
        }
    }

    // State 2: finds the URL to read.
    @Override
    protected String doInBackground() {
        for (PlayerCallbacks c : callbacks)
            c.onReset();
        Recording rec = current;
        if (rec.isFile()) {
            // Files need no resolving; headers are cleared so the last stream's headers are not
            // sent.
            url = rec.url;
            headers = null;
            return null;
        }
        int count = rec.tracks.trackCount();
        // An index out of range, -1 included, falls back to the first stream: 5 with 3 streams
        // gives 0.
        int index = streamIndex < 0 || streamIndex >= count ? 0 : streamIndex;
        Request request = rec.tracks.getTrack(index);
        for (PlaybackListener l : playbackListeners)
            l.onRequest(rec.title, request);
        UrlResult result;
        try {
            // Any exception, a failed cast included, is reported as NETWORK.
            result = (UrlResult) ResolverFactory.create(request).call();
        } catch (Exception e) {
            return fail("Failed to resolve " + request.getUrl() + ": " + e, PlaybackError.NETWORK);
        }
        if (result == null || result.urls == null || result.urls.length == 0)
            return fail("Not found: " + request.getUrl(), PlaybackError.NOT_FOUND);
        // Only the first URL is used.
        url = result.urls[0];
        headers = result.headers;
        for (PlaybackListener l : playbackListeners) {
            l.onRequestProgress(rec.title, index, request, count);
            l.onSourceChanged();
        }
        return null;
    }

    // State 3: reads the stream until it ends or is stopped.
    @Override
    protected String fetchData() {
        // The length goes in ms only for a file of known length: 245 s gives 245000; otherwise 0.
        // The long multiply avoids int overflow.
        int error = engine.open(url, headers, startMs, current.isFile() && lengthSec > 0 ? lengthSec * 1000L : 0);
        if (error == YPlayer.OK) {
            // A stop requested while open ran is applied now, so waitForEnd returns at once.
            if (isStopRequested())
                engine.stop();
            // Applied for every newly opened stream, with the current volume and fade.
            applyVolume();
            for (PlayerCallbacks c : callbacks)
                c.onResume();
            for (PlaybackListener l : playbackListeners) {
                l.onStarted();
                l.onPlayingChanged(true);
            }
            error = engine.waitForEnd();
            // With nothing being recorded, this only returns "Not recording" and no callback runs.
            recorder.stop();
        }
        // An error caused by a stop is not reported.
        if (error == YPlayer.OK || isStopRequested())
            return null;
        if (error == YPlayer.ERROR_NOT_FOUND)
            return fail("Not found: " + url, PlaybackError.NOT_FOUND);
        return fail("Network error: " + url, PlaybackError.NETWORK);
    }

    /**
     * Tells every listener, then hands the text back as the worker's result.
     */
    private String fail(String what, int code) {
        for (PlaybackListener l : playbackListeners)
            l.onError(what, code);
        return what;
    }

    @Override
    protected void onCleanup() {
        paused = false;
        for (PlayerCallbacks c : callbacks)
            c.onStop();
        for (PlaybackListener l : playbackListeners) {
            l.onPlayingChanged(false);
            // Going on to the next station is no stop.
            if (pending == null)
                l.onStopped();
        }
    }

    @Override
    protected void onStop() {
        engine.stop();
    }

    @Override
    protected void setState(int state) {
        // The state is set first so callbacks see it; state 2 has no callback.
        super.setState(state);
        for (PlayerCallbacks c : callbacks) {
            if (state == 1)
                c.onIdle();
            else if (state == 3)
                c.onFetching();
        }
    }

    public void pause() {
        // Only while streaming, and not twice.
        if (getState() != 3 || paused)
            return;
        paused = true;
        engine.pause();
        for (PlayerCallbacks c : callbacks)
            c.onPause();
        for (PlaybackListener l : playbackListeners) {
            l.onPaused();
            l.onPlayingChanged(false);
        }
    }

    public void resume() {
        // Only the paused flag is checked, not the state.
        if (!paused)
            return;
        paused = false;
        engine.resume();
        for (PlayerCallbacks c : callbacks)
            c.onResume();
        for (PlaybackListener l : playbackListeners)
            l.onPlayingChanged(true);
    }

    /** A station is being played (resolved or streamed), paused or not. */
    public boolean isPlaying() {
        // Resolving (2) counts as playing as well as streaming (3).
        return getState() != 1;
    }

    /** The stream is being read and not paused. */
    public boolean isActive() {
        return getState() == 3 && !paused;
    }

    /** The user's volume, 0 to 100. */
    public void setVolume(int volume) {
        this.volume = volume;
        applyVolume();
    }

    /** A factor on the user's volume (the sleep timer's fade), 0 to 1; a new play resets it. */
    public void setVolume(float fade) {
        this.fade = fade;
        applyVolume();
    }

    private void applyVolume() {
        // Volume 80 with fade 0.5 gives 0.4.
        engine.setVolume(volume / 100f * fade);
    }

    public long getPosition() {
        return engine.getPosition();
    }

    /** The length of a file in ms; 0 for a stream. */
    public long getDuration() {
        return engine.getDuration();
    }

    /** Moves a file to pos out of dur. */
    public void seek(int pos, int dur) {
        // Scales pos out of dur onto the engine's duration in long arithmetic: 30 of 100 on 200000
        // ms gives 60000; dur of 0 or less is ignored.
        if (dur > 0)
            engine.seek(engine.getDuration() * pos / dur);
    }

    public void onSleepTimerFinished() {
        stop();
    }

    public void addListener(StateListener listener) {
        // Guarded by the worker's lock, like the other state listeners.
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    @Override
    public void addListener(PlaybackListener listener) {
        playbackListeners.add(listener);
    }

    @Override
    public void addCallbacks(PlayerCallbacks c) {
        callbacks.add(c);
    }

    @Override
    public Recording getCurrentStation() {
        // The empty placeholder reads as null.
        return current.isEmpty() ? null : current;
    }

    @Override
    public Recording getCurrent() {
        return current;
    }

    public Recording getCurrentRecording() {
        return current;
    }

    @Override
    public int getSourceType() {
        return current.isFile() ? 1 : 0;
    }

    @Override
    public int getLengthSec() {
        return lengthSec;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int tab) {
        currentTab = tab;
    }

    /** Tees the stream being read into a file through YPlayer. */
    class StreamRecorder implements Recorder {
        private RecorderCallback callback;
        private String path;

        @Override
        public void setCallback(RecorderCallback callback) {
            this.callback = callback;
        }

        @Override
        public String start(String path, int bitrate, int format) {
            // Recording is only possible while streaming.
            if (getState() != 3)
                return "Not playing";
            this.path = path;
            // The path is kept for the callback when recording stops.
            return engine.startRecording(path, bitrate, format);
        }

        @Override
        public boolean isRecording() {
            return engine.isRecording();
        }

        @Override
        public String stop() {
            long millis = engine.stopRecording();
            // A negative length means nothing was being recorded.
            if (millis < 0)
                return "Not recording";
            if (callback != null)
                callback.onFinished(millis, path);
            return null;
        }

        @Override
        public long getDuration() {
            return engine.getRecordedTime();
        }
    }
}
