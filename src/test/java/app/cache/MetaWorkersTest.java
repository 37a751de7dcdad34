/*
 * Runs MetaWorker implementations from MetaWorkerFactory directly against feeds on a proxied local
 * server: the arn and abc now-playing workers and the sched worker, which reads a week of events.
 * run() configures a worker with only a station id and an optional known schedule, then executes
 * it on the test thread, so results are read straight from its getters. The schedule tests check
 * how events are placed as minutes of the day, with overlaps and programmes past midnight, and
 * that a known schedule for today prevents a new fetch.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The now-playing and schedule workers on feeds served locally. */
@RunWith(RobolectricTestRunner.class)
public class MetaWorkersTest {
    private StationServer server;

    @Before
    public void setUp() throws Exception {
        server = new StationServer();
        server.proxy();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Only the second argument, the station id, and the sixth, the known schedule, are set;
     * execute() runs synchronously and its result is dropped here.
     */
    private static MetaWorker run(MetaWorker w, String stationId, Schedule known) {
        w.configure("x", stationId, null, -1, null, known, null, null);
        w.execute();
        return w;
    }

    @Test
    public void arnGenericFlagsDropCoverOrTrack() {
        // Cover marked generic: the track is kept, but without its cover URL.
        server.put("/XML-JSON.aspx?feedUrl=xml/c", MetaManagerTest.arn("Song", false, true));
        // Title marked generic: the worker returns no now-playing at all.
        server.put("/XML-JSON.aspx?feedUrl=xml/t", MetaManagerTest.arn("Station ident", true, false));
        NowPlaying np = run(MetaWorkerFactory.create("arn"), "c", null).getNowPlaying();
        assertEquals("Band", np.artist);
        assertEquals("Song", np.title);
        assertNull(np.coverUrl);
        assertNull(run(MetaWorkerFactory.create("arn"), "t", null).getNowPlaying());

        // A track with no meta id fails the run, and execute says so.
        MetaWorker noId = MetaWorkerFactory.create("arn");
        noId.configure("arn", null, null, -1, null, null, null, null);
        assertNotNull(noId.execute());
    }

    @Test
    public void abcTakesNowElseNextFirstArtistAndArtwork() throws Exception {
        // Requests to that host over TLS are answered by this local server.
        server.httpsProxy("music.abcradio.net.au");
        // Station n has a now recording with two artists: only the first artist and the first
        // artwork URL are taken, and next is ignored.
        server.put("/api/v1/plays/n/now.json", "{\"now\":{\"recording\":{\"title\":\"T1\",\"artists\":[{\"name\":\"A1\"},{\"name\":\"A2\"}],"
                + "\"releases\":[{\"artwork\":[{\"url\":\"http://art/9\"}]}]}},\"next\":{\"recording\":{\"title\":\"T9\"}}}");
        // Station x has no now, so next is used; an empty artists list gives an empty artist, and
        // empty releases give no cover.
        server.put("/api/v1/plays/x/now.json", "{\"now\":null,\"next\":{\"recording\":{\"title\":\"T2\",\"artists\":[],\"releases\":[]}}}");
        NowPlaying now = run(MetaWorkerFactory.create("abc"), "n", null).getNowPlaying();
        assertEquals("A1", now.artist);
        assertEquals("T1", now.title);
        assertEquals("http://art/9", now.coverUrl);
        NowPlaying next = run(MetaWorkerFactory.create("abc"), "x", null).getNowPlaying();
        assertEquals("", next.artist);
        assertEquals("T2", next.title);
        assertNull(next.coverUrl);
    }

    /**
     * Event times are local times at utcOffset 600 minutes, the same GMT+10:00 the test uses, all
     * on one date.
     */
    private static String event(String name, String start, String end) {
        return "{\"name\":\"" + name + "\",\"description\":\"d\",\"utcOffset\":\"600\","
                + "\"startTime\":\"2020-01-01T" + start + ":00\",\"endTime\":\"2020-01-01T" + end + ":00\"}";
    }

    @Test
    public void scheduleWrapsMidnightClipsOverlapsAndIsNotFetchedAgainToday() {
        // The day holds A 06-10, B 09-12, C 10:30-11:30, D 23-01 past midnight, and E 01-02.
        String day = "{\"events\":[" + event("A", "06:00", "10:00") + "," + event("B", "09:00", "12:00") + ","
                + event("C", "10:30", "11:30") + "," + event("D", "23:00", "01:00") + "," + event("E", "01:00", "02:00") + "]}";
        StringBuilder feed = new StringBuilder("{\"schedule\":[");
        // All seven days repeat that day, so whichever weekday today is gives the same entries.
        for (int i = 0; i < 7; i++)
            feed.append(i > 0 ? "," : "").append(day);
        server.put("/week.json", feed.append("]}").toString());

        MetaWorker w = run(MetaWorkerFactory.create("sched"), server.url("/week.json"), null);
        Schedule[] week = w.getSchedules();
        assertEquals(7, week.length);
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+10:00"));
        Schedule today = w.getSchedule();
        // Today is picked by the weekday in GMT+10:00; DAY_OF_WEEK is 1 for Sunday, so Sunday maps
        // to index 0.
        assertSame(week[cal.get(Calendar.DAY_OF_WEEK) - 1], today);
        // dayStart is local midnight: adding the 600-minute offset lands exactly on a whole UTC
        // day.
        assertEquals(0, (today.dayStart + 600 * 60000L) % (24 * 3600000L));
        // Entries are minutes from midnight. A is 360-600, and B is cut to start at A's end,
        // 600-720. C lies inside B and is dropped. D runs on to 1500, and E follows at 1500-1560.
        assertEquals("[360-600 A d, 600-720 B d, 1380-1500 D d, 1500-1560 E d]", today.entries.toString());

        // Today's schedule known: the feed is not read again, and no schedule counts as new.
        server.files.clear();
        // An entry spanning 0 to 100000 is placed first, so it is taken as the current programme.
        ScheduleEntry now = new ScheduleEntry(0, 100000, "all day", today.timeZone);
        today.entries.add(0, now);
        // The feeds are cleared, so the run passes only because the known schedule for today stops
        // any read.
        MetaWorker again = run(MetaWorkerFactory.create("sched"), server.url("/week.json"), today);
        assertNull(again.getSchedule());
        assertNull(again.getSchedules());
        assertSame(now, again.getCurrentProgram());
    }

    @Test
    public void scheduleMovesAProgrammeAfterMidnightWholeIntoTheNextDay() {
        String day = "{\"events\":[" + event("L", "22:00", "23:00") + "," + event("N", "00:00", "02:00") + "]}";
        server.put("/late.json", "{\"schedule\":[" + String.join(",", java.util.Collections.nCopies(7, day)) + "]}");
        Schedule today = run(MetaWorkerFactory.create("sched"), server.url("/late.json"), null).getSchedule();
        // L stays at 1320-1380, while N, listed at 00:00, is moved whole to 1440-1560, the minutes
        // after today's midnight.
        assertEquals("[1320-1380 L d, 1440-1560 N d]", today.entries.toString());
    }
}
