/*
 * Robolectric tests for the stores RadioSvc sets up. They cover the bookmark cap and its reload,
 * reading bookmarks from a preference string when no file exists, LogStore writing only after a
 * change, and WakeupAlarm's next wake time and record round trip. setUp starts RadioSvc before
 * each test so its static stores exist, and prefs builds a fresh PrefStore on the same "radio"
 * preferences to mimic a restart.
 */
package app.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.wxyz.radio.mgr.RadioSvc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bookmarks, the log store and the wake-up alarm's record, as RadioSvc makes them. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RadioSvc.start(app);
    }

    private PrefStore prefs() {
        return new PrefStore(app.getSharedPreferences("radio", Context.MODE_PRIVATE));
    }

    @Test
    public void bookmarksKeepTheNewestFiftyAcrossARestart() {
        BookmarkStore store = RadioSvc.bookmarks;
        assertNull(store.findBookmark("r0"));
        // Adding r0 to r54 and keeping fifty drops the five oldest, r0 to r4. Times of {i*1000,
        // -1} let survivors be checked by value, so r5 should give {5000, -1}.
        for (int i = 0; i < 55; i++) {
            Bookmark b = new Bookmark();
            b.id = "r" + i;
            b.times = new long[] {i * 1000L, -1};
            store.addBookmark(b);
        }
        store.saveIfChanged();

        // The new store sees only what saveIfChanged wrote to the shared preferences.
        BookmarkStore restarted = new BookmarkStore(prefs());
        assertNull(restarted.findBookmark("r4"));
        assertArrayEquals(new long[] {5000, -1}, restarted.findBookmark("r5").times);
        assertArrayEquals(new long[] {54000, -1}, restarted.findBookmark("r54").times);
    }

    @Test
    public void bookmarksComeFromThePrefBlobWhenThereIsNoFile() {
        app.getSharedPreferences("radio", Context.MODE_PRIVATE).edit()
                .putString("bookmark3310_1", "[{\"id\":\"p\",\"times\":\"7,8\"}]").commit();
        assertFalse(new File(app.getFilesDir(), "bookmarks.dat").exists());
        assertArrayEquals(new long[] {7, 8}, new BookmarkStore(prefs()).findBookmark("p").times);
    }

    @Test
    public void logStoreSavesOnlyWhenChanged() {
        LogStore log = RadioSvc.logStore;
        File file = new File(app.getFilesDir(), "alog.dat");
        // Nothing has changed yet, so no file should be written.
        log.saveIfChanged();
        assertFalse(file.exists());
        log.entries.add("played s");
        // changeCount is raised by hand after the direct add to entries, and the save below is
        // expected to write only because of it.
        log.changeCount++;
        log.saveIfChanged();
        assertTrue(file.exists());
        // A fresh LogStore reads the file back from disk.
        assertEquals(Arrays.asList("played s"), new LogStore().entries);
    }

    private static long wakeAfter(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        // Gives epoch seconds for hour:minute:00 a set number of days from today in local time;
        // dividing by 1000 drops the Calendar's leftover milliseconds. Tests compare it with
        // wakeupTime / 1000.
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void wakeupAlarmFindsTheNextEnabledDayAndRoundTrips() throws Exception {
        Calendar now = Calendar.getInstance();
        WakeupAlarm alarm = new WakeupAlarm();
        alarm.hour = now.get(Calendar.HOUR_OF_DAY);
        alarm.minute = now.get(Calendar.MINUTE);
        alarm.updateWakeupTime();
        // The current minute is taken as passed.
        assertEquals(wakeAfter(1, alarm.hour, alarm.minute), alarm.wakeupTime / 1000);

        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 3);
        alarm.daysOfWeek = new boolean[7];
        // Maps Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7, to an index from Monday
        // 0 to Sunday 6. For example, Sunday (1) gives (1+5)%7 = 6 and Monday (2) gives 0. Only
        // the weekday three days ahead is enabled.
        alarm.daysOfWeek[(later.get(Calendar.DAY_OF_WEEK) + 5) % 7] = true;
        alarm.updateWakeupTime();
        assertEquals(wakeAfter(3, alarm.hour, alarm.minute), alarm.wakeupTime / 1000);

        alarm.channelId = "tw-1";
        alarm.volumeOverride = 30;
        DataList list = new DataList();
        // The alarm is written as a record to text and parsed back, so each field is checked after
        // a full round trip.
        list.add(alarm.toRecord());
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        list.write(new PrintStream(text, true));
        WakeupAlarm back = new WakeupAlarm();
        back.fromRecord(((DataList) DataParser.parse(new ByteArrayInputStream(text.toByteArray()))).get(0));
        assertEquals("tw-1", back.channelId);
        assertEquals(30, back.volumeOverride);
        assertEquals(alarm.wakeupTime, back.wakeupTime);
        assertArrayEquals(alarm.daysOfWeek, back.daysOfWeek);

        alarm.daysOfWeek = new boolean[7];
        // With no day enabled, updateWakeupTime should turn the alarm off and set wakeupTime to
        // -1.
        alarm.updateWakeupTime();
        assertFalse(alarm.enabled);
        assertEquals(-1, alarm.wakeupTime);
    }
}
