package app.cache;

import android.os.Handler;
import android.os.Looper;

import com.wxyz.radio.mgr.RadioSvc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Playback of the list pages' items: it plays an item through the player, keeps the state that
 * the pages show (filter, station, player state, now-playing text, position) and sends the pages
 * the update codes of Updates, each at the event that causes it, on the main thread.
 */
public class Playback {
    private static final String TAG = "Playback";

    public enum State { STOPPED, LOADING, PLAYING }

    /**
     * Where an item is played from: the channel list, the favourites or the recordings. SeekPanel
     * also reads a source as what it plays: its media's duration, position, whether it is live,
     * its key, and the bookmark slots that BookmarkStore keeps under a key.
     */
    public enum Source {
        CHN, FAV, REC;

        /**
         * Each enum constant is a single instance, so the media set here is shared by every user
         * of that source.
         */
        private Media media = new Media();

        public Media getMedia() {
            return media;
        }

        public void setMedia(Media media) {
            this.media = media;
        }

        public long getDuration() {
            return media.getDuration();
        }

        public long getPosition() {
            return media.getPosition();
        }

        public boolean isLive() {
            return media.isLive();
        }

        /** The slot times stored under the key, or null when none are. */
        public long[] loadBookmarks(String key) {
            Bookmark b = RadioSvc.bookmarks.findBookmark(key);
            return b == null ? null : b.times;
        }

        public void saveBookmarks(String key, long[] times) {
            Bookmark b = new Bookmark();
            b.id = key;
            // Cloned, so later changes to the caller's array do not change the stored bookmark.
            b.times = times.clone();
            RadioSvc.bookmarks.addBookmark(b);
            RadioSvc.bookmarks.saveIfChanged();
        }

        /** Put after a number of minutes on a step button. */
        public String getMinuteSuffix() {
            return "m";
        }
    }

    /** What a source plays, as SeekPanel sees it: the player's current recording, by its key. */
    public static class Media {
        public final Info info = new Info();

        public long getDuration() {
            return RadioSvc.player.getDuration();
        }

        public long getPosition() {
            return RadioSvc.player.getPosition();
        }

        /** A stream is live; a recording (a file) is not. */
        public boolean isLive() {
            Recording r = RadioSvc.player.getCurrentStation();
            // Counts as live when nothing is playing.
            return r == null || !r.isFile();
        }
    }

    public static class Info {
        /** Names the media's bookmark slots. */
        public String key = "";
    }

    /**
     * Copy-on-write, so send can iterate while a listener adds or removes itself.
     */
    private final List<Updates.Listener> listeners = new CopyOnWriteArrayList<Updates.Listener>();
    /**
     * The master state. Listeners receive this object itself in onUpdate, but a copy from
     * addListener.
     */
    private final PageState state = new PageState(null);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Source source = Source.CHN;

    /**
     * RadioSvc's player, metaManager, recordings and trafficMonitor must exist before this is
     * built, because each is used here.
     */
    Playback() {
        // Player events map to page states: idle to STOPPED, started to LOADING, fetching to
        // PLAYING.
        RadioSvc.player.addListener(new StateWorker.StateListener() {
            @Override
            public void onIdle() {
                setState(State.STOPPED);
            }

            @Override
            public void onStarted() {
                setState(State.LOADING);
            }

            @Override
            public void onFetching() {
                setState(State.PLAYING);
            }

            @Override
            public void onProgress(String aMessage, int pct) {
            }

            @Override
            public void onFinished() {
            }
        });
        RadioSvc.metaManager.addListener(new MetadataListener() {
            @Override
            public void onMetadata(final String stationId, final NowPlaying nowPlaying, ScheduleEntry program, Schedule schedule) {
                if (nowPlaying != null) {
                    send(Updates.NOW_PLAYING, new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the main thread when the update is delivered, since a
                            // later play may have changed the station. NOW_PLAYING is sent either
                            // way.
                            if (stationId.equals(state.playback.stationId)) state.playback.nowPlaying = nowPlaying.toString();
                        }
                    });
                }
            }
        });
        RadioSvc.recordings.addObserver(new RecordingObserver() {
            @Override
            public void onRecordingsChanged() {
                send(Updates.RECORDINGS);
            }

            @Override
            public void onRecordingRemoved(Recording rec) {
                send(Updates.RECORDINGS);
            }

            @Override
            public void onRecordingStarted() {
            }

            @Override
            public void onRecordingStopped() {
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onFinished(long millis, String path) {
            }
        });
        RadioSvc.trafficMonitor.addListener(new TrafficMonitor.TrafficListener() {
            @Override
            public void onTrafficUpdate() {
                // Position and duration are written on the listener's thread, before send moves
                // the update to the main thread.
                state.playback.position = RadioSvc.player.getPosition();
                state.playback.duration = RadioSvc.player.getDuration();
                send(Updates.PROGRESS);
            }
        });
    }

    /** Registers the listener; gives the current state. */
    public PageState addListener(Updates.Listener listener) {
        listeners.add(listener);
        // A copy, so the caller may keep it while this state changes.
        return new PageState(state);
    }

    public void removeListener(Updates.Listener listener) {
        listeners.remove(listener);
    }

    /** Plays the item's station from its stream of that index (-1 for the first). */
    public void play(Source source, ListItem item, int streamIndex) {
        // item.data must be a Recording, or the cast throws ClassCastException.
        Recording rec = (Recording) item.data;
        // These fields change on the caller's thread, not through send.
        this.source = source;
        state.playback.stationId = rec.id;
        // Cleared so the previous station's track is not shown for the new one.
        state.playback.nowPlaying = "";
        // A recording plays through the recorder, which knows its length from its name and
        // rescans when its file is gone.
        String error = source == Source.REC ? RadioSvc.recordings.playRecordingOrStream(rec, 0, streamIndex, true)
                : RadioSvc.player.play(rec, 0, -1, streamIndex);
        // A failed play is only logged, and STATION is still sent.
        if (error != null) AppLog.e(TAG, rec.id + ": " + error);
        send(Updates.STATION);
    }

    /** The source of the item played last. */
    Source getSource() {
        return source;
    }

    String getFilter() {
        return state.filter.text;
    }

    void setFilter(String text) {
        // Set on the calling thread; listeners hear FILTER on the main thread.
        state.filter.text = text;
        send(Updates.FILTER);
    }

    private void setState(final State s) {
        // The change runs on the main thread just before the listeners, so they see the new state.
        send(Updates.STATE, new Runnable() {
            @Override
            public void run() {
                state.playback.state = s;
            }
        });
    }

    void send(int code) {
        send(code, null);
    }

    /** Changes the state and tells the listeners, on the main thread. */
    private void send(final int code, final Runnable change) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The change comes first, so every listener sees it.
                if (change != null) change.run();
                for (Updates.Listener l : listeners) l.onUpdate(code, state);
            }
        };
        // Runs at once on the main thread, keeping order with the caller; otherwise it is posted.
        // Either way, listeners only ever run on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else handler.post(r);
    }
}
