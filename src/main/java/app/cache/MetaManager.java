/*
 * Keeps now-playing, program and schedule metadata for the station the player is fetching, and
 * passes changes to registered listeners. Player callbacks drive it: fetching selects the host's
 * current station and idle stops the loop. selectStation starts the background loop when stopped;
 * otherwise it stores the station as pending and stops the loop, and onComplete then restarts with
 * it. Each pass of fetchData runs a MetaWorker per track on the loop thread and merges the results
 * into the station's Recording. It notifies listeners only on change, then sleeps 30 seconds.
 */
package app.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class MetaManager extends StateWorker implements MetadataService {
    private static final String TAG2 = "eke";
    PlayerHost host;
    private Schedule currentSchedule;
    /**
     * Synchronized because addListener can run on any thread while the loop thread copies the list
     * to notify.
     */
    List<MetadataListener> metadataListeners = Collections.synchronizedList(new ArrayList<MetadataListener>());
    /**
     * Set only while the loop is running; onComplete takes it, clears it and restarts with it.
     */
    Recording pendingStation = null;
    Recording currentStation = null;
    MetaWorker metaWorker;
    Storage storage;
    private ScheduleEntry currentProgram;
    private NowPlaying nowPlaying;
    private MetadataService.MetadataUpdate lastUpdate = null;
    private File metaDir;

    public MetaManager(PlayerHost aHost, Storage aStorage) {
        super(MetaManager.class.toString());
        host = aHost;
        storage = aStorage;
        metaDir = storage.getDir("MetaMgr");
        registerCallbacks();
    }

    @Override
    public MetadataService.MetadataUpdate getLastUpdate() {
        return lastUpdate;
    }

    /**
     * State 1 is stopped. This method and onComplete both lock this object, so the pending handoff
     * and the restart do not interleave.
     */
    public synchronized void selectStation(Recording aStation) {
        if (super.getState() == 1) {
            currentStation = aStation;
            super.startAsync();
        } else {
            // A second call while still running replaces the earlier pending station, so only the
            // last one is started.
            pendingStation = aStation;
            super.stop();
        }
    }

    @Override
    public void addListener(MetadataListener aListener) {
        metadataListeners.add(aListener);
    }

    @Override
    protected String fetchData() {
        // currentStation is always set by selectStation or onComplete before startAsync runs this.
        Recording rec = currentStation;

        if (rec.history == null) {
            rec.history = new CopyOnWriteArrayList<NowPlaying>();
        } else if (rec.history.size() > 0) {
            NowPlaying np = rec.history.get(0);
            if (System.currentTimeMillis() - np.timestamp > 10 * 60 * 1000) {
                rec.history = new LinkedList<NowPlaying>();
            }
        }

        String msg = null;

        TrackList t = currentStation.tracks;
        // Each pass covers every track of the station. msg keeps the first non-null result from
        // any pass, which can only be the missing-worker message.
        while (!super.isStopRequested()) {
            for (int i1 = 0; i1 < t.trackCount(); i1++) {
                Request at = t.getTrack(i1);
                String msg2 = fetchTrackMetadata(currentStation, at);
                if (msg == null)
                    msg = msg2;
                if (super.isStopRequested())
                    break;
            }
            if (!super.isStopRequested()) {
                Log2.debug(TAG2, "" + name + " sleeping...");
                try {
                    // stop() interrupts this thread, which ends the sleep early; the interrupt is
                    // swallowed and the loop condition then ends the loop.
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                }
                Log2.debug(TAG2, "" + name + " woken cnt=" + t.trackCount());
            }
        }

        return msg;
    }

    @Override
    public File getMetaDir() {
        return metaDir;
    }

    /**
     * Builds a new MetaWorker for the track's meta type, using the track properties when the type
     * starts with "h_". It runs the worker on this thread and merges its schedule, program and
     * now-playing into the station. Returns a message only when no worker is found, otherwise
     * null.
     */
    private String fetchTrackMetadata(Recording stn, Request aTrack) {

        String mdtype = aTrack.getMetaType();
        String stationId = aTrack.getStationId();
        Properties props = aTrack.getProperties();

        if (mdtype.startsWith("h_")) {
            metaWorker = MetaWorkerFactory.createConfigured(mdtype, props);
        } else {
            metaWorker = MetaWorkerFactory.create(mdtype);
        }
        if (metaWorker == null) {
            logInfo("Failed to find meta worker");
            return "Failed to find meta worker";
        }

        if (!metaDir.exists()) {
            metaDir.mkdirs();
        }

        // The station's stored schedule and schedules are handed to the worker on every run.
        metaWorker.configure(mdtype, stationId, props, -1, null, stn.schedule, stn.schedules, metaDir);

        metaWorker.execute();

        boolean currentScheduleChanged = false, nowPlayingChanged = false, currentProgramChanged = false;
        Schedule newSchedule = metaWorker.getSchedule();
        // Overwritten even with null, so listeners can get a null schedule while stn.schedule
        // keeps the previous one.
        currentSchedule = newSchedule;
        if (newSchedule != null) {
            stn.schedule = newSchedule;
            currentScheduleChanged = true;
        }

        Schedule[] sch = metaWorker.getSchedules();
        if (sch != null) {
            stn.schedules = sch;
            currentScheduleChanged = true;
        }

        currentProgram = metaWorker.getCurrentProgram();
        // Counts as a change only when isSame reports a difference from the program stored on the
        // station.
        if (currentProgram != null && !currentProgram.isSame(stn.currentProgram)) {
            stn.currentProgram = currentProgram;
            currentProgramChanged = true;
        }

        NowPlaying np = metaWorker.getNowPlaying();
        nowPlaying = np;
        if (np != null) {
            np.timestamp = System.currentTimeMillis();

            List<NowPlaying> list = stn.history;

            boolean currentTrackIsNew = false;
            if (list.size() > 0) {
                NowPlaying lastTrack = list.get(0);

                // A repeat of the newest track adds nothing and does not notify.
                currentTrackIsNew = !lastTrack.isSame(np);
            } else {
                currentTrackIsNew = true;
            }

            if (currentTrackIsNew) {
                list.add(0, np);
                // Caps history at 20 entries: the 21st insertion at the front drops the oldest
                // entry from the end.
                int maxsize = 20;
                if (list.size() > maxsize) {
                    list.remove(list.size() - 1);
                }

                nowPlayingChanged = true;
            }
        }

        if (currentScheduleChanged || nowPlayingChanged || currentProgramChanged) {
            lastUpdate = new MetadataService.MetadataUpdate(stn.id, nowPlaying, currentProgram, currentSchedule);
            // Listeners are notified from a snapshot, so adding one during notification cannot
            // break the loop. A listener that throws is printed and the rest are still called.
            Iterator<MetadataListener> li = new ArrayList<MetadataListener>(metadataListeners).iterator();
            while (li.hasNext()) {
                MetadataListener l = li.next();
                try {
                    l.onMetadata(stn.id, nowPlaying, currentProgram, currentSchedule);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }

        return null;
    }

    @Override
    protected void onStop() {
        // Taken into a local because the loop thread reassigns metaWorker; the stop is passed to
        // whichever worker is running now.
        StateWorker worker = metaWorker;
        if (worker != null) {
            worker.stop();
        }
    }

    @Override
    protected synchronized void onComplete() {
        // Runs on the loop thread after the state is already back to stopped, which startAsync
        // requires.
        if (pendingStation != null) {
            Recording pend = pendingStation;
            pendingStation = null;
            currentStation = pend;
            super.startAsync();
        }
    }

    private void registerCallbacks() {
        host.addCallbacks(new PlayerCallbacks() {
            @Override
            public void onIdle() {
                MetaManager.this.stop();
            }

            @Override
            public void onFetching() {
                Recording station = MetaManager.this.host.getCurrentStation();
                MetaManager.this.selectStation(station);
            }
        });
    }
}
