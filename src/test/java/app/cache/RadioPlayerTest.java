/*
 * Tests RadioPlayer from RadioSvc playing streams from a local server. The cases are a PLS
 * playlist with pause, resume, volume and stop, an M3U8 list whose entry is missing, and the
 * recorder copying the stream into a file. A listener added in setup records started, error and
 * stopped events. In the first test a StateListener records states, with 1 for idle, 2 for started
 * and 3 for fetching. Teardown stops the player and waits for state 1, so each test begins idle.
 */
package app.cache;

import static app.cache.StationServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wxyz.radio.mgr.RadioSvc;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Playing stations of a local server through the app's player. */
@RunWith(RobolectricTestRunner.class)
public class RadioPlayerTest {
    private StationServer server;
    private RadioPlayer player;
    /**
     * Filled from player callbacks on other threads and read by await.
     */
    private final List<String> events = StationServer.list();

    @Before
    public void setUp() throws Exception {
        server = new StationServer();
        RadioSvc.start(RuntimeEnvironment.getApplication());
        player = RadioSvc.player;
        player.addListener(new NoOpPlaybackListener() {
            @Override
            public void onStarted() {
                events.add("started");
            }

            @Override
            public void onError(String what, int code) {
                events.add("error " + code);
            }

            @Override
            public void onStopped() {
                events.add("stopped");
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        player.stop();
        await(() -> player.getState() == 1);
        server.close();
    }

    @Test
    public void playsPlsStreamWithPauseResumeVolumeAndStop() throws Exception {
        server.put("/a.pls", "[playlist]\nFile1=" + server.url("/stream") + "\n");
        final List<Integer> states = StationServer.list();
        player.addListener(new StateWorker.StateListener() {
            public void onIdle() { states.add(1); }
            public void onStarted() { states.add(2); }
            public void onFetching() { states.add(3); }
            public void onProgress(String m, int p) { }
            public void onFinished() { }
        });

        // play returns null when it accepts the station; the pls request makes the player read the
        // playlist and stream its File1 entry.
        assertNull(player.play(StationServer.station("a", new Request("pls", server.url("/a.pls"), null, "", null)), -1, -1, -1));
        // Waits both for the position to pass 300 and for the started and fetching states.
        await(() -> player.getPosition() > 300 && states.size() == 2);
        assertEquals(Arrays.asList(2, 3), states);
        assertEquals(Arrays.asList("started"), events);
        assertEquals("a", player.getCurrentStation().id);

        player.pause();
        // Pausing clears isActive at once.
        assertFalse(player.isActive());
        Thread.sleep(200);
        long paused = player.getPosition();
        // After 200 ms to settle, the position must not move over the next 400 ms while paused.
        Thread.sleep(400);
        assertEquals(paused, player.getPosition());
        player.resume();
        await(() -> player.getPosition() > paused + 200);

        player.setVolume(40);
        // setVolume takes a percentage, so 40 becomes 0.4 on the engine.
        assertEquals(0.4f, player.engine.getVolume(), 0.001f);

        player.stop();
        await(() -> states.size() == 3 && events.size() == 2);
        assertEquals(Arrays.asList(2, 3, 1), states);
        assertEquals(Arrays.asList("started", "stopped"), events);
    }

    @Test
    public void missingStreamOfM3u8ReportsNotFound() throws Exception {
        server.put("/list.m3u8", "#EXTM3U\n#EXTINF:-1,x\nmissing.aac\n");
        // The list names missing.aac, which the server does not serve, so the player reports
        // NOT_FOUND and then stops.
        player.play(StationServer.station("b", new Request("m3u8", "0*" + server.url("/list.m3u8"), null, "", null)), -1, -1, -1);
        await(() -> events.contains("stopped"));
        assertEquals(Arrays.asList("error " + PlaybackError.NOT_FOUND, "stopped"), events);
        assertEquals(1, player.getState());
    }

    @Test
    public void recorderTeesTheStreamIntoItsFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rec.mka");
        final List<String> finished = StationServer.list();
        player.recorder.setCallback(new RecorderCallback() {
            public void onError(String error) { }
            public void onFinished(long millis, String path) { finished.add(path + " " + (millis > 0)); }
        });
        // With nothing playing, start fails with the message "Not playing".
        assertEquals("Not playing", player.recorder.start(file.getPath(), 128, kom.aacx.YPlayer.FORMAT_OPUS));

        player.play(StationServer.station("c", new Request(null, server.url("/stream"), null, "", null)), -1, -1, -1);
        await(() -> player.isActive());
        // Once playing, start returns null.
        assertNull(player.recorder.start(file.getPath(), 128, kom.aacx.YPlayer.FORMAT_OPUS));
        await(() -> file.length() >= 3000);
        // stop returns null and fires onFinished once, with the path and a positive duration.
        assertNull(player.recorder.stop());
        assertFalse(player.recorder.isRecording());
        assertEquals(Arrays.asList(file.getPath() + " true"), finished);
        assertTrue(file.length() >= 3000);
    }
}
