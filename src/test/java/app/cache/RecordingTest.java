/*
 * Exercises recording end to end by driving the app through AppLauncher steps under Robolectric.
 * It covers recording the playing station, playing and dropping recordings from the recordings
 * page, reordering, renaming and deleting, picking a folder through the document picker, copying
 * finished files, and the storage permission flow. Each test writes fixture files, sets the save
 * folder, then waits with app.until on player state or observer events. The observer added in
 * setUp appends every callback as text to events, so tests compare exact event sequences.
 * useDefaultFolder clears that list once the folder change lands.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.system.Os;
import android.system.StructStatVfs;

import com.wxyz.radio.mgr.RadioSvc;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Recording the playing station and the recordings page, through the app as the launcher drives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class RecordingTest {
    private final AppLauncher app = new AppLauncher();
    /**
     * Observer callbacks as short strings in arrival order; tests assert its exact content, so
     * each callback adds exactly one entry.
     */
    private final List<String> events = StationServer.list();
    /**
     * Six-digit year-month-day prefix of today, matched against the start of the names of
     * recordings made during the test.
     */
    private final String today = new SimpleDateFormat("yyMMdd").format(new Date());
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Mounted external storage keeps the default folder under the public Music directory
        // usable; the first test checks that path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.start();
        // Added after app.start(); removals carry the recording id and errors carry their message,
        // so those entries can be matched exactly.
        RadioSvc.recordings.addObserver(new RecordingObserver() {
            public void onRecordingStarted() { events.add("started"); }
            public void onRecordingStopped() { events.add("stopped"); }
            public void onRecordingRemoved(Recording rec) { events.add("removed " + rec.id); }
            public void onRecordingsChanged() { events.add("changed"); }
            public void onError(String error) { events.add("error " + error); }
            public void onFinished(long millis, String path) { events.add("finished"); }
        });
        // Read after app.start(), once the app has set up the recording library.
        dir = new File(RadioSvc.recordingLibrary.getDefaultDir().path);
    }

    @After
    public void tearDown() {
        RadioSvc.player.stop();
        app.server.close();
    }

    /** Before Android 11 the public folder is chosen with the storage permission held. */
    private void useDefaultFolder() throws Exception {
        // The permission is granted before setSaveDir, so the folder is applied at once instead of
        // waiting on a permission answer.
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RadioSvc.recordingLibrary.setSaveDir(dir.getPath());
        // The "changed" event marks the library reloaded from the new folder. Clearing afterwards
        // leaves later assertions only the test's own events.
        app.until(() -> events.contains("changed"));
        events.clear();
    }

    /**
     * Writes size zero bytes and backdates the file; the recordings page shows that time and size
     * for names it cannot parse.
     */
    private static void write(File file, int size, long modified) throws Exception {
        Files.write(file.toPath(), new byte[size]);
        file.setLastModified(modified);
    }

    @Test
    public void recordsThePlayingStationIntoANamedFileOfTheMusicFolderAndRefusesASecondStart() throws Exception {
        // The default folder must end in Music/recording, since the later name checks assume files
        // land there.
        assertTrue(dir.getPath(), dir.getPath().endsWith("/Music/recording"));
        // An hour-old plain file that must stay listed as a file below the new recording. Its
        // 1960000 bytes show as "2.0MB", which is 1.96 million rounded to one decimal.
        write(new File(dir, "my notes.mp3"), 1960000, System.currentTimeMillis() - 3600000);
        useDefaultFolder();
        app.step("row 0");
        app.until(() -> RadioSvc.player.isActive());
        app.step("menu Record");
        // While recording, data goes into a temporary file numbered per recording, beside the
        // final files.
        File tmp = new File(dir, "tmp_1_com.sqgy.taiwanradio.mp3");
        assertTrue(tmp.exists());
        // A second start while one runs is refused and returns an error text; no new file is
        // begun.
        assertEquals("Alreading recording", RadioSvc.recordings.startRecording());
        // Waits for real stream data, so the stop produces a non-empty finished file.
        app.until(() -> tmp.length() > 25000);
        app.step("menu Stop recording");
        app.until(() -> events.contains("changed"));
        // Exactly started, finished and changed, in that order: stopping finishes the file before
        // the library reloads.
        assertEquals(Arrays.asList("started", "finished", "changed"), events);
        assertFalse(tmp.exists());
        // Names starting with digits sort before "my notes.mp3", so names[0] is the new recording.
        String[] names = dir.list();
        Arrays.sort(names);
        // A finished name holds the date, the time, the station title, the station id and a
        // number, joined by underscores.
        assertTrue(names[0], names[0].matches(today + "_\\d{6}_News and talk_tw-g-news_\\d+\\.mp3"));
        app.step("page 3");
        String shown = app.show();
        // A parsed recording shows its title, date and time, size in KB and a duration under ten
        // seconds. The plain file shows its name, modified date and time, and size in MB with an
        // empty duration.
        assertTrue(shown, shown.matches("(?s).*\nNews and talk\n" + today + "   \\d{6}\n\\d+KB   00:0\\d\n"
                + "my notes.mp3\n\\d+/\\d\\d/\\d\\d   \\d\\d:\\d\\d\n2.0MB   \n.*"));
    }

    @Test
    public void aRecordingPlaysFromItsFileAndAMissingOneShowsNotFoundAndIsDropped() throws Exception {
        long now = System.currentTimeMillis();
        // A name in the parsed form lists as "Jazz Hour". With the newest time it is expected at
        // row 0.
        write(new File(dir, "260101_120000_Jazz Hour_tw-jazz_30.mp3"), 30000, now);
        File gone = new File(dir, "251231_230000_Late Talk_tw-talk_20.mp3");
        // A minute older, so it is expected at row 1, where the test later taps it.
        write(gone, 20000, now - 60000);
        useDefaultFolder();
        app.step("page 3", "row 0");
        app.until(() -> RadioSvc.player.getPosition() > 0);
        assertEquals(30000, RadioSvc.player.getDuration());
        // Seeking to part 2 of 3 of the 30000 ms duration expects the position to reach 20000 ms.
        RadioSvc.listWindows.getRecordWindow().source.onSeek(2, 3);
        app.until(() -> RadioSvc.player.getPosition() >= 20000);
        app.step("page 1");
        // The player page shows the playing title and the row of seek steps, five minutes down to
        // five seconds on each side.
        assertTrue(app.show(), app.show().matches("(?s).*Jazz Hour\n.*Playing\n.*5m  1m  15  5  5  15  1m  5m\n.*"));
        // Deleted after the list was built, so row 1 still shows it and the tap finds the file
        // missing.
        gone.delete();
        app.step("page 3", "row 1");
        app.until(() -> events.contains("changed"));
        // Runs posted work so the error dialog is on screen before it is read.
        app.idle(0);
        assertTrue(app.show(), app.show().matches("(?s).*-- dialog --\nError\nFile not found: Late Talk\n.*"));
        // The missing entry has already been dropped from the library, leaving one recording.
        assertEquals(1, RadioSvc.recordingLibrary.getRecordings().size());
        app.step("click OK", "page 3");
        assertFalse(app.show().contains("Late Talk"));
    }

    @Test
    public void aDraggedRecordingKeepsItsNewPlaceWhenThePageIsBuiltAgain() throws Exception {
        write(new File(dir, "260101_120000_Taipei News_tw-news1_30.mp3"), 3000, System.currentTimeMillis());
        write(new File(dir, "251231_230000_Rock Line_tw-rock_20.mp3"), 2000, System.currentTimeMillis() - 60000);
        useDefaultFolder();
        // Visiting page 0 and returning rebuilds the recordings page, so the order must come from
        // what the drag stored.
        app.step("page 3", "drag 0 1", "page 0", "page 3");
        assertTrue(app.show(), app.show().matches("(?s).*\nRock Line\n.*\nTaipei News\n.*"));
    }

    @Test
    public void renameListsAnUnparsedNameAsAPlainFileAndDeleteDropsItBothTellingTheObservers() throws Exception {
        write(new File(dir, "260101_120000_Jazz Hour_tw-jazz_30.mp3"), 3000, System.currentTimeMillis());
        useDefaultFolder();
        app.step("page 3");
        ChannelInfo manager = RadioSvc.recordings;
        // Renaming returns null on success. The new name does not fit the parsed pattern, so the
        // whole file name becomes the title.
        assertNull(manager.renameRecording(manager.getRecordings().get(0), "jazz night.mp3"));
        Recording renamed = manager.getRecordings().get(0);
        assertEquals("jazz night.mp3", renamed.title);
        app.idle(0);
        assertTrue(app.show().contains("\njazz night.mp3\n"));
        assertTrue(manager.hasRecording("jazz night.mp3"));
        // Deleting returns null on success and removes the file itself, as the empty folder shows.
        assertNull(manager.deleteRecording(renamed));
        assertFalse(manager.hasRecording("jazz night.mp3"));
        assertEquals(0, dir.list().length);
        // The rename yields "changed" and the delete yields only "removed" with the id, which is
        // now the file name.
        assertEquals(Arrays.asList("changed", "removed jazz night.mp3"), events);
        // A second delete of the same recording fails with "Not found:" and its URL.
        assertEquals("Not found: " + renamed.url, manager.deleteRecording(renamed));
        app.idle(0);
        assertFalse(app.show().contains("jazz night"));
    }

    /** A volume with 20 MB free, as the statistics of a picked folder's storage tell it. */
    @Implements(Os.class)
    public static class ShadowSmallVolume {
        @Implementation
        public static StructStatVfs fstatvfs(FileDescriptor fd) {
            return new StructStatVfs(4096, 4096, 100000, 5000, 5000, 1000, 100, 100, 1, 0, 255);
        }
    }

    @Test
    @Config(shadows = ShadowSmallVolume.class)
    public void onAndroid11TheFirstRecordAsksForAFolderThroughThePickerRecordsIntoItAndWarnsOfLowSpace() throws Exception {
        // A folder in the cache dir that the launcher's "pick" step hands back as the picker's
        // answer, holding one older recording.
        File picked = new File(app.activity.getCacheDir(), "picked");
        picked.mkdirs();
        write(new File(picked, "251230_080000_Old Show_tw-old_5.mp3"), 8000, System.currentTimeMillis() - 60000);
        app.step("row 0");
        app.until(() -> RadioSvc.player.isActive());
        // A start with no screen to ask for the folder does not hold the state at recording.
        RadioSvc.mainActivity = null;
        RadioSvc.recordings.startRecording();
        RadioSvc.mainActivity = app.activity;
        app.step("menu Record");
        // With no folder set, Record opens the folder dialog with an unknown path instead of
        // recording.
        assertTrue(app.show(), app.show().endsWith("-- dialog --\nRecording : Save folder\n? ? ?\nSELECT\nCANCEL  OK\n"));
        app.step("click Select", "pick " + picked);
        // The picked folder is shown by its document-tree label, not by its file path.
        assertTrue(app.show(), app.show().contains("\n[primary]/Recordings\n"));
        app.step("click OK");
        // The low-space warning comes from the shadowed volume statistics once the folder is
        // accepted.
        assertTrue(app.show(), app.show().endsWith("-- dialog --\nWarning\nFree space: 20MB\nOK\n"));
        // The stored save folder is a content tree URI of FolderDocumentsProvider, not a file
        // path.
        String tree = RadioSvc.prefs.getRecordPrefs().get().getSaveDir();
        assertTrue(tree, tree.startsWith("content://" + FolderDocumentsProvider.AUTHORITY + "/tree/"));
        // Here the temporary file is written straight into the picked folder.
        File tmp = new File(picked, "tmp_1_com.sqgy.taiwanradio.mp3");
        app.until(() -> tmp.length() > 25000);
        app.step("menu Stop recording");
        // Earlier "changed" events come from the folder change, so the wait needs one that follows
        // "finished".
        app.until(() -> events.contains("finished") && events.lastIndexOf("changed") > events.indexOf("finished"));
        String[] names = picked.list();
        Arrays.sort(names);
        // The old show plus the new recording. The new name's date prefix sorts it second.
        assertEquals(2, names.length);
        assertTrue(names[1], names[1].matches(today + "_\\d{6}_News and talk_tw-g-news_\\d+\\.mp3"));
        List<Station> list = RadioSvc.recordingLibrary.getRecordings();
        // The library lists the new recording before the older one, each with a content URL from
        // the tree.
        assertEquals(Arrays.asList("News and talk", "Old Show"), Arrays.asList(list.get(0).title, list.get(1).title));
        assertTrue(((Recording) list.get(0)).url.startsWith("content://"));
    }

    @Test
    public void anMkaRecordingIsCopiedIntoThePickedFolderAndAFailedCopyKeepsItsFileAndSaysSo() throws Exception {
        File picked = new File(app.activity.getCacheDir(), "picked");
        // Switches the file format to MKA, then starts the first station.
        app.step("menu File format", "click MKA : Matroska-Opus", "click OK", "row 0");
        app.until(() -> RadioSvc.player.isActive());
        app.step("menu Record", "click Select", "pick " + picked, "click OK");
        // For this format the temporary file stays in the default folder and is copied into the
        // picked folder on stop.
        File tmp = new File(dir, "tmp_1_com.sqgy.taiwanradio.mka");
        app.until(() -> tmp.length() > 25000);
        app.step("menu Stop recording");
        app.until(() -> events.contains("finished") && events.lastIndexOf("changed") > events.indexOf("finished"));
        // A successful copy removes the temporary file.
        assertFalse(tmp.exists());
        assertTrue(picked.list()[0], picked.list()[0].matches(today + "_\\d{6}_News and talk_tw-g-news_\\d+\\.mka"));
        app.step("menu Record");
        File tmp2 = new File(dir, "tmp_2_com.sqgy.taiwanradio.mka");
        app.until(() -> tmp2.length() > 25000);
        // Removing the picked folder mid-recording makes the copy on stop fail.
        for (File f : picked.listFiles()) f.delete();
        picked.delete();
        app.step("menu Stop recording");
        app.until(() -> events.contains("error Failed to copy"));
        // The failed copy keeps the temporary file and reports "Failed to copy" through onError.
        assertTrue(tmp2.exists());
    }

    /** Answers the permission request that the app made last. */
    private void answer(int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(app.activity).getLastRequestedPermission();
        // The last request must be exactly the write permission, and nothing else, before the
        // answer is delivered.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        app.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {result});
    }

    @Test
    public void theStoragePermissionIsAskedForTheFolderAndForRecordingAndARefusalSaysWhy() throws Exception {
        // Without the permission, setting the folder does not apply it yet; it asks for the
        // permission instead.
        RadioSvc.recordingLibrary.setSaveDir(dir.getPath());
        assertNull(RadioSvc.recordingLibrary.getUserDir());
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The granted answer applies the pending folder.
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(dir.getPath(), RadioSvc.recordingLibrary.getUserDir().path);
        shadowOf(app.activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.step("row 0");
        app.until(() -> RadioSvc.player.isActive());
        app.step("menu Record");
        // Denying the request made by Record shows a dialog naming the missing permission.
        answer(PackageManager.PERMISSION_DENIED);
        app.idle(0);
        assertTrue(app.show(), app.show().endsWith("-- dialog --\nRecording error\nNo storage permission\nOK\n"));
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted again, Record starts at once without asking.
        app.step("click OK", "menu Record");
        assertTrue(RadioSvc.recordings.isRecording());
    }
}
