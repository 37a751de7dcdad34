package app.cache;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * One now-playing and schedule lookup of a station. execute() fetches the schedule when the
 * station has none for today, then what is on air; the getters give what this run found.
 */
public abstract class MetaWorker extends StateWorker {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    protected HttpURLConnection connection;
    /** The week and today's schedule, set by fetchSchedule. */
    protected Schedule[] schedules;
    protected Schedule schedule;

    private String metaType;
    private String stationId;
    private Schedule knownSchedule;
    private ScheduleEntry currentProgram;
    private NowPlaying nowPlaying;

    public MetaWorker(String name) {
        super(name);
    }

    /** The station's schedules so far are taken in, so that today's is not fetched again. */
    public void configure(String metaType, String stationId, Properties properties, int index, Object extra,
                          Schedule schedule, Schedule[] schedules, File metaDir) {
        this.metaType = metaType;
        this.stationId = stationId;
        this.knownSchedule = schedule;
    }

    public String getStationId() {
        return stationId;
    }

    @Override
    protected String fetchData() {
        String error = null;
        Schedule today = knownSchedule;
        // Fetches again when no schedule is known or when the known one began a day or more ago.
        // For example, a dayStart at 00:00 is stale from 00:00 the next day.
        if (today == null || System.currentTimeMillis() - today.dayStart >= DAY) {
            error = fetchSchedule();
            // Null when fetchSchedule set no schedule; the programme on air is then unknown.
            today = schedule;
        }
        // Null when there is no schedule for today.
        currentProgram = today == null ? null : today.entryAt(System.currentTimeMillis());

        NowPlaying np = new NowPlaying();
        String error2 = fetchNowPlaying(metaType, stationId, np);
        // A worker that found nothing specific on air leaves np empty.
        if (error2 == null && (np.title != null || np.artist != null))
            nowPlaying = np;
        // A schedule error is reported before a now-playing error. A nowPlaying found in an
        // earlier run is kept when this run found none.
        return error != null ? error : error2;
    }

    /**
     * By default nothing is fetched and no error is reported; a subclass overrides this to set
     * schedule and schedules.
     */
    protected String fetchSchedule() {
        return null;
    }

    protected String fetchNowPlaying(String metaType, String stationId, NowPlaying into) {
        return null;
    }

    protected HttpURLConnection openConnection(String url, boolean useCaches) {
        try {
            // Opening does not connect yet; the timeouts limit the connect and each read to 15 s.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setUseCaches(useCaches);
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            return c;
        } catch (IOException e) {
            // Rethrown as FetchException with code 4, which needs no throws clause here.
            throw new FetchException(4, e.getMessage(), e);
        }
    }

    @Override
    protected void onStop() {
        // Read once into a local, so a change by another thread between the check and disconnect
        // cannot give null.
        HttpURLConnection c = connection;
        if (c != null)
            c.disconnect();
    }

    /** The schedule fetched in this run, or null. */
    public Schedule getSchedule() {
        return schedule;
    }

    public Schedule[] getSchedules() {
        return schedules;
    }

    public ScheduleEntry getCurrentProgram() {
        return currentProgram;
    }

    public NowPlaying getNowPlaying() {
        return nowPlaying;
    }
}
