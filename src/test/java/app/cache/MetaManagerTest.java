/*
 * Tests the app's metadata manager through RadioSvc, with a proxied StationServer serving canned
 * ARN-style JSON feeds, one per track meta id. playArnStation builds a recording whose requests
 * carry the meta ids t0, t1 and so on, and starts the player. The manager fetches each track's
 * feed and tells listeners only when the now-playing text changes. Teardown stops the player and
 * waits for the manager to return to state 1, so each test starts with it idle.
 */
package app.cache;

import static app.cache.StationServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.wxyz.radio.mgr.RadioSvc;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Now-playing metadata of the station being played, from ARN feeds served locally. */
@RunWith(RobolectricTestRunner.class)
public class MetaManagerTest {
    private StationServer server;
    /**
     * Filled from listener callbacks on other threads and read by await.
     */
    private final List<String> updates = StationServer.list();

    /**
     * Builds one feed body whose artist is always Band. The title's generic flag is written as a
     * quoted string, while the cover's is a bare JSON boolean.
     */
    static String arn(String title, boolean genericTitle, boolean genericCover) {
        return "{\"on_air\":{\"now_playing\":{\"audio\":{\"artist\":{\"value\":\"Band\"},"
                + "\"title\":{\"value\":\"" + title + "\",\"generic\":\"" + genericTitle + "\"},"
                + "\"coverart\":{\"value\":\"http://art/1\",\"generic\":" + genericCover + "}}}}}";
    }

    @Before
    public void setUp() throws Exception {
        server = new StationServer();
        // Routes the app's feed requests to this server.
        server.proxy();
        RadioSvc.start(RuntimeEnvironment.getApplication());
        // Each change is stored as the station id and the now-playing text, for example "s-1: Band
        // - Song 21".
        RadioSvc.metaManager.addListener((id, np, program, schedule) -> updates.add(id + ": " + np));
    }

    @After
    public void tearDown() throws Exception {
        RadioSvc.player.stop();
        await(() -> RadioSvc.metaManager.getState() == 1);
        server.close();
    }

    private Recording playArnStation(String id, int tracks) {
        Request[] requests = new Request[tracks];
        for (int i = 0; i < tracks; i++)
            requests[i] = new Request(null, server.url("/stream"), null, "arn", "t" + i);
        Recording rec = StationServer.station(id, requests);
        RadioSvc.player.play(rec, -1, -1, -1);
        return rec;
    }

    @Test
    public void pollsWhileFetchingKeepsTwentyTracksAndTellsOnlyChanges() throws Exception {
        // Feeds t0 to t21 give Song 0 to Song 21, except t1, which repeats Song 0.
        for (int i = 0; i < 22; i++)
            server.put("/XML-JSON.aspx?feedUrl=xml/t" + i, arn("Song " + (i == 1 ? 0 : i), false, false));
        Recording rec = playArnStation("s-1", 22);

        // 22 feeds less the one repeat make 21 updates, and the extra 300 ms shows that no late
        // update follows.
        await(() -> updates.size() == 21);
        Thread.sleep(300);
        // t1 repeats t0's song, so it is neither told nor kept.
        assertEquals(21, updates.size());
        assertEquals("s-1: Band - Song 21", updates.get(20));
        // History holds 20 entries with the newest first: of the 21 distinct songs Song 0 falls
        // off, leaving Song 21 down to Song 2.
        assertEquals(20, rec.history.size());
        assertEquals("Song 21", rec.history.get(0).title);
        assertEquals("Song 2", rec.history.get(19).title);
        // The manager is still in state 3 while the station plays.
        assertEquals(3, RadioSvc.metaManager.getState());

        RadioSvc.player.stop();
        await(() -> RadioSvc.metaManager.getState() == 1);
    }

    @Test
    public void nowPlayingCacheLoadsAStaleGroupAndTellsTheChange() throws Exception {
        server.put("/XML-JSON.aspx?feedUrl=xml/t0", arn("Tune", false, false));
        playArnStation("grp-1", 1);
        await(() -> updates.size() == 1);

        final List<String> changes = StationServer.list();
        RadioSvc.nowPlaying.addListener((key, value) -> changes.add(key + "=" + value));
        // An unknown key gives null at once and starts a load, whose result arrives through the
        // listener.
        assertNull(RadioSvc.nowPlaying.lookup("grp"));
        await(() -> changes.size() == 1);
        assertEquals("grp=Band - Tune", changes.get(0));
        assertEquals("Band - Tune", RadioSvc.nowPlaying.lookup("grp"));
        // A lookup of a fresh entry returns it without telling listeners again.
        assertEquals(1, changes.size());

        // The group's next station has a track with no text: once stale, the entry tells it.
        server.put("/XML-JSON.aspx?feedUrl=xml/t0", "{\"on_air\":{\"now_playing\":{\"audio\":{\"artist\":{\"value\":\"\"},"
                + "\"title\":{\"generic\":\"false\"},\"coverart\":{\"value\":\"\",\"generic\":false}}}}}");
        playArnStation("grp-2", 1);
        await(() -> updates.size() == 2);
        // Reaches the private entries map by reflection and sets the grp entry's timestamp to -1,
        // so the next lookup treats it as stale.
        Field entries = NowPlayingCache.class.getDeclaredField("entries");
        entries.setAccessible(true);
        ((Map<String, NowPlayingCache.Entry>) entries.get(RadioSvc.nowPlaying)).get("grp").timestamp = -1;
        // A stale entry gives null and reloads; the track with no text is then told as grp=null.
        assertNull(RadioSvc.nowPlaying.lookup("grp"));
        await(() -> changes.size() == 2);
        assertEquals("grp=null", changes.get(1));
    }
}
