/*
 * Tests RadioSvc's traffic monitor and sleep timer while the player streams /stream from a local
 * server. A Robolectric shadow replaces TrafficStats.getUidRxBytes with a counter the test sets.
 * poll() sets that counter, then advances the main looper three seconds so the monitor can sample
 * it. The sleep timer is driven through its dialog, and its timing through the private endTime and
 * checkTimer, reached by reflection. Setup starts playback, and teardown waits for the player to
 * reach state 1.
 */
package app.cache;

import static app.cache.StationServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.TrafficStats;
import android.os.Looper;
import android.widget.TimePicker;

import com.sqgy.taiwanradio.R;
import com.wxyz.radio.mgr.RadioSvc;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The traffic monitor and the sleep timer beside a playing local stream. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerCompanionsTest.ShadowRxBytes.class)
public class PlayerCompanionsTest {
    @Implements(TrafficStats.class)
    public static class ShadowRxBytes {
        /**
         * Returned for every uid; it is static so poll() can change it between samples.
         */
        static long rx;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return rx;
        }
    }

    private StationServer server;
    private RadioPlayer player;

    @Before
    public void setUp() throws Exception {
        server = new StationServer();
        RadioSvc.start(RuntimeEnvironment.getApplication());
        player = RadioSvc.player;
        play();
    }

    private void play() throws InterruptedException {
        player.play(StationServer.station("s", new Request(null, server.url("/stream"), null, "", null)), -1, -1, -1);
        // Waits until the stream is active and its position has passed 100, so the companions see
        // real playback.
        await(() -> player.isActive() && player.getPosition() > 100);
    }

    @After
    public void tearDown() throws Exception {
        player.stop();
        await(() -> player.getState() == 1);
        server.close();
    }

    private static void poll(long rx) {
        ShadowRxBytes.rx = rx;
        // Runs what the main looper has due within the next three seconds, after the new byte
        // count is in place.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
    }

    @Test
    public void trafficCountsFromResumeWhilePlayingAndResets() throws Exception {
        TrafficMonitor monitor = RadioSvc.trafficMonitor;
        // Counting starts at the first sample, so going from 1000 to 5000 adds 4000.
        poll(1000);
        poll(5000);
        assertEquals(4000, monitor.getTotalRxBytes());
        player.pause();
        // While paused, the rise to 9000 is not counted.
        poll(9000);
        assertEquals(4000, monitor.getTotalRxBytes());
        player.resume();
        // 8500 is 4000 plus 9500 less 5000, the last value sampled while playing.
        poll(9500);
        assertEquals(8500, monitor.getTotalRxBytes());

        player.stop();
        await(() -> player.getState() == 1);
        play();
        // A new play after stop resets the total to 0.
        assertEquals(0, monitor.getTotalRxBytes());
    }

    /**
     * Records dialog picks and sleep-listener events in order, shared by setInDialog and the test.
     */
    private final List<String> told = StationServer.list();

    /**
     * Clicks a preset button, notes the time the picker then shows, and confirms with the positive
     * button; idling the main looper runs what the confirm posted.
     */
    private void setInDialog(int button) {
        RadioSvc.sleepTimer.showDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        told.add("picked " + picker.getCurrentHour() + ":" + picker.getCurrentMinute());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sleepTimerTicksFadesTheVolumeAndStopsThePlayer() throws Exception {
        SleepTimer timer = RadioSvc.sleepTimer;
        final List<Float> volumes = StationServer.list();
        timer.addListener(new SleepListener() {
            public void onCancelled(SleepTimer t) { told.add("cancelled"); }
            public void onStarted(SleepTimer t, int minutes) { told.add("started"); }
            // Each tick clears volumes, so only samples after the last tick are checked.
            public void onTick(SleepTimer t, int left) { told.add("tick " + left); volumes.clear(); }
            public void onFinished(SleepTimer t) { told.add("finished"); }
        });
        // bt1 sets 0:10, bt2 sets 0:20, and bt0 sets 0:0, which cancels the timer.
        setInDialog(R.id.bt1);
        await(() -> told.size() == 3);
        assertEquals(Arrays.asList("picked 0:10", "started", "tick 10"), told);

        // Brings the end to 10.5 s away and runs the timer's check, as its last minute's tick would.
        Field end = SleepTimer.class.getDeclaredField("endTime");
        end.setAccessible(true);
        Method check = SleepTimer.class.getDeclaredMethod("checkTimer");
        check.setAccessible(true);
        end.setLong(timer, System.currentTimeMillis() + 10500);
        check.invoke(timer);
        // Samples the engine volume every 200 ms until the player stops, with -1 marking a sample
        // taken while it was not active.
        new Thread(() -> {
            while (player.isPlaying()) {
                // The fade is heard: the player is not paused while it runs.
                volumes.add(player.isActive() ? player.engine.getVolume() : -1f);
                try { Thread.sleep(200); } catch (InterruptedException e) { }
            }
        }).start();
        // Waits until the volume has faded below 0.01; a first sample above 0.5 shows the fade
        // began loud.
        await(() -> volumes.size() > 0 && volumes.get(volumes.size() - 1) < 0.01f);
        assertTrue(volumes.get(0) > 0.5f);
        assertFalse(volumes.contains(-1f));
        // Moving the end to now and checking again finishes the timer and stops the player.
        end.setLong(timer, System.currentTimeMillis());
        check.invoke(timer);
        await(() -> player.getState() == 1);
        assertEquals("finished", told.get(told.size() - 1));

        // A check that runs 20 s late, as after the device slept, finishes the timer too.
        play();
        setInDialog(R.id.bt1);
        await(() -> told.get(told.size() - 1).equals("tick 10"));
        end.setLong(timer, System.currentTimeMillis() - 20000);
        check.invoke(timer);
        await(() -> player.getState() == 1);
        assertEquals("finished", told.get(told.size() - 1));

        play();
        setInDialog(R.id.bt2);
        setInDialog(R.id.bt0);
        assertEquals(Arrays.asList("picked 0:20", "started", "tick 20", "picked 0:0", "cancelled"),
                told.subList(told.size() - 5, told.size()));
        // After a cancel no minutes remain.
        assertEquals(0, timer.getRemainingMinutes());
    }
}
