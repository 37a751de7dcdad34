/*
 * Drives the app through AppLauncher's scripted steps against a local server, then checks what
 * each page shows as text, what it draws, and which playback update codes fire. setUp starts the
 * launcher and only then adds a listener on the shared Playback that appends every update code to
 * codes. Codes raised during start are therefore never recorded, and each test asserts the exact
 * sequence its own steps caused. titles() pairs the visible list window with the text dump, and
 * tearDown stops the static player and closes the server the launcher opened.
 */
package app.cache;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.wxyz.radio.mgr.RadioSvc;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The app as a user meets it: MainActivity driven by the launcher's steps, over a local server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = PlayerCompanionsTest.ShadowRxBytes.class)
public class AppStartTest {
    private final AppLauncher app = new AppLauncher();
    private final List<Integer> codes = StationServer.list();

    @Before
    public void setUp() throws Exception {
        app.start();
        Services.getInstance().getPlayback().addListener((code, state) -> codes.add(code));
    }

    @After
    public void tearDown() {
        RadioSvc.player.stop();
        app.server.close();
    }

    /** The titles of the list page's items, in order; the screen shows those of its column. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        String shown = app.show();
        ListWindow w = app.window();
        for (int i = 0; i < w.items.size(); i++) {
            titles.add(w.items.get(i).title);
            // Item i sits in column i / rows, and its title must appear as a whole line of the
            // dump exactly when that column is the one shown; with 3 rows, items 0 to 2 are column
            // 0 and item 3 is column 1.
            assertEquals(i / w.grid.rows == w.grid.column, shown.contains("\n" + titles.get(i) + "\n"));
        }
        return titles;
    }

    @Test
    public void opensOnTheGroupsWithTheirIconsAndShowsThePlaceholderBeforeAnythingPlayed() throws Exception {
        assertEquals(asList("News and talk", "Music", "English FM", "Net Radio"), titles());
        assertTrue(app.show().contains("News and talk\n2 ▸\n2 stations\nTaipei News, City Talk\nMusic"));
        Bitmap shot = Bitmap.createBitmap(app.page().getWidth(), app.page().getHeight(), Bitmap.Config.ARGB_8888);
        // Half a row height is the middle of the first row's icon, and three times it, one and a
        // half rows down, the middle of the second; with rowHeight 80 the samples are (40, 40) and
        // (40, 120).
        int icon = RadioSvc.listWindows.getGroupWindow().rowHeight / 2;
        // The icons may not be drawn on the first pass, so the page is redrawn into the same
        // bitmap until both sample pixels hold their expected colours.
        app.until(() -> {
            app.page().draw(new Canvas(shot));
            return shot.getPixel(icon, icon) == 0xFFD32F2F && shot.getPixel(icon, icon * 3) == 0xFF1E88E5;
        });
        app.step("page 1");
        assertTrue(app.page() instanceof android.widget.TextView);
        assertEquals("Radio\n", AppLauncher.texts(app.page()));
    }

    @Test
    public void theChannelsListTheCountrysStationsAndTheFilterNarrowsThem() throws Exception {
        app.step("page 2");
        assertEquals(asList("Taipei News", "City Talk", "Pop Wave", "Rock Line", "English FM", "Net Radio"), titles());
        app.step("filter fm");
        // The match reaches beyond titles: four stations without fm in their title stay, and only
        // Net Radio drops.
        assertEquals(asList("Taipei News", "City Talk", "Pop Wave", "Rock Line", "English FM"), titles());
        app.step("filter ROCK");
        assertEquals(asList("Rock Line"), titles());
        assertEquals(asList(1, 1), codes);
    }

    @Test
    public void theListPagesHandBackTheirPlaybackListenersWhenTheActivityIsMadeAgain() throws Exception {
        // The private list is read by reflection once and kept, so the count after the recreate is
        // only right while Playback adds to and removes from this same list object.
        java.lang.reflect.Field f = Playback.class.getDeclaredField("listeners");
        f.setAccessible(true);
        List<?> listeners = (List<?>) f.get(Services.getInstance().getPlayback());
        app.step("page 2", "page 3", "page 0");
        int n = listeners.size();
        // The activity made again, as on a rotation, shows new pages: the three old ones let go.
        app.activity.recreate();
        app.idle(0);
        // Worked: if n were 7, the three visited pages drop out and the one page of the new
        // activity adds itself, leaving 5.
        assertEquals(n - 3 + 1, listeners.size());
    }

    @Test
    public void longPressOpensAGroupOfSeveralOnlyAndBackClosesIt() throws Exception {
        app.step("longrow 2");
        assertEquals(asList("News and talk", "Music", "English FM", "Net Radio"), titles());
        app.step("longrow 0");
        assertEquals(asList("Taipei News", "City Talk"), titles());
        app.step("longrow 0", "back");
        assertEquals(asList("News and talk", "Music", "English FM", "Net Radio"), titles());
        assertEquals(asList(5, 5), codes);
    }

    @Test
    public void draggingByTheGripReordersAndTellsTheOtherPages() throws Exception {
        // drag a b moves the item at a to position b, so the groups become Music, News, English,
        // Net and then Music, News, Net, English.
        app.step("drag 0 1", "drag 3 2");
        assertEquals(asList("Music", "News and talk", "Net Radio", "English FM"), titles());
        // Under filter o the list is Pop Wave, Rock Line, Net Radio; moving Rock Line first also
        // puts it before Pop Wave in the full list, as the unfiltered titles then show.
        app.step("page 2", "filter o", "drag 1 0");
        assertEquals(asList("Rock Line", "Pop Wave", "Net Radio"), titles());
        app.step("filter");
        assertEquals(asList("Taipei News", "City Talk", "Rock Line", "Pop Wave", "English FM", "Net Radio"), titles());
        app.step("drag 0 2");
        assertEquals(asList("City Talk", "Rock Line", "Taipei News", "Pop Wave", "English FM", "Net Radio"), titles());
        assertEquals(asList(5, 5, 1, 4, 1, 4), codes);
    }

    @Test
    public void aLocalStationPlaysAndThePlayerShowsItsNameTrackBytesAndSleepTime() throws Exception {
        app.step("row 0");
        assertEquals(Updates.STATION, (int) codes.get(0));
        app.step("menu Sleep timer", "click Thirty", "click OK");
        app.until(() -> app.show().contains("♪ Band - Morning news"));
        // Waits for both the shadowed receive counter and the monitor's total past 2048 bytes, so
        // the Received line is read only after real traffic.
        app.until(() -> PlayerCompanionsTest.ShadowRxBytes.rx > 0 && RadioSvc.trafficMonitor.getTotalRxBytes() > 2048);
        app.step("row 0");
        String shown = app.show();
        assertTrue(shown, shown.matches("(?s).*News and talk\nTalk radio News around the clock\nPlaying\n"
                + "♪ Band - Morning news\nReceived: [1-9][0-9]* KB\nSleep in 30 min\n"));
        assertTrue(codes.containsAll(asList(Updates.STATE, Updates.NOW_PLAYING, Updates.PROGRESS)));
        // After the first code no further STATION update may arrive, so neither the timer nor the
        // second tap, which opens the player page, announced the station again.
        assertFalse(codes.subList(1, codes.size()).contains(Updates.STATION));
    }

    @Test
    @Config(qualifiers = "w360dp-h360dp-hdpi")
    public void aShortScreenShowsTheGroupsAColumnAtATimeAndADragThereKeepsItsColumn() throws Exception {
        GroupWindow w = RadioSvc.listWindows.getGroupWindow();
        app.show();
        assertEquals(2, w.getGrid().getColumnCount());
        int[] at = new int[2];
        app.page().getLocationInWindow(at);
        // Taps the page's horizontal middle an eighth of a row below barTop, which leaves column 1
        // shown, then drags within that column.
        app.step("tap " + (at[0] + w.width / 2) + " " + (at[1] + w.barTop + w.rowHeight / 8), "drag 0 1");
        assertEquals(1, w.grid.column);
        // Drag indices count from the column shown: its 0 and 1 are English FM and Net Radio,
        // full-list indices 2 and 3, which swap.
        assertEquals(asList("News and talk", "Music", "Net Radio", "English FM"), titles());
        assertEquals(asList(5), codes);
    }

    @Test
    public void theTapRulePlaysUnlessTheStationPlayingIsTappedOffThePlayerPage() throws Exception {
        GroupWindow w = RadioSvc.listWindows.getGroupWindow();
        ListItem news = w.items.get(0), eng = w.items.get(2);
        int[] at = new int[2];
        app.page().getLocationInWindow(at);
        // The tap lands midway between five pads and two fifths of the width less a pad; with
        // width 360 and rowHeight 80, pad is 10 and x is (50 + 134) / 2 = 92.
        int pad = w.rowHeight / 8, left = pad * 5, right = w.width * 2 / 5 - pad;
        app.step("tap " + (at[0] + (left + right) / 2) + " " + (at[1] + w.barTop + pad));
        assertEquals(0.5f, RadioSvc.player.engine.getVolume(), 0.02f);
        w.source.onItemTap(news);
        app.until(() -> RadioSvc.player.getCurrentStation() == news.data);
        w.source.onItemTap(eng);
        app.until(() -> RadioSvc.player.getCurrentStation() == eng.data && RadioSvc.player.getState() == 3);
        assertEquals("tw-eng", app.activity.selectedId);
        w.source.onItemTap(eng);
        app.idle(0);
        assertEquals(1, RadioSvc.player.getCurrentTab());
        assertTrue(app.show().contains("English FM\nFM 100.7 English\nPlaying"));
        // On the player page the tap plays again, so three STATION updates are heard in all: news,
        // English, and this last one.
        w.source.onItemTap(eng);
        assertEquals(3, codes.stream().filter(c -> c == Updates.STATION).count());
    }

    @Test
    public void aNewerCachedCatalogueIsReadAndResetGoesBackToTheBundledOne() throws Exception {
        File dir = new File(app.activity.getDir("RemoteMgr", 0), "cache_b/FILE/tw");
        dir.mkdirs();
        // A cache file with an older version in its name is written, and setCountry still reports
        // the bundled catalogue, so the older file is passed over.
        Files.write(new File(dir, "catalog-20000101").toPath(), "[{}, {\"id\": \"tw-old\", \"title\": \"Old\"}]".getBytes());
        RadioSvc.stationRepo.setCountry("tw");
        assertEquals("tw: 6 stations, 4 groups, version 20240301 (bundled)", RadioSvc.dataStore.getStatus());
        // The first element carries the version and the second a single station, which replaces
        // the whole bundled list.
        Files.write(new File(dir, "catalog-20990101").toPath(), ("[{\"version\": \"20990101\"}, {\"id\": \"tw-new\","
                + " \"title\": \"New Wave\", \"info\": \"FM 1\", \"type\": \"pls\", \"url\": \"http://x.example/n.pls\"}]").getBytes());
        RadioSvc.stationRepo.setCountry("tw");
        app.idle(0);
        assertEquals(asList("New Wave"), titles());
        assertEquals("tw: 1 stations, 1 groups, version 20990101 (cache)", RadioSvc.dataStore.getStatus());
        // reset deletes every cached file for the country, as the empty dir below shows, and falls
        // back to the four bundled groups.
        RadioSvc.dataStore.reset();
        app.idle(0);
        assertEquals(4, titles().size());
        assertEquals(0, dir.list().length);
        RadioSvc.stationRepo.setCountry("my");
        app.idle(0);
        assertEquals(asList("State radio", "Raku Hits", "Metro FM"), titles());
        assertEquals(asList(0, 0, 3, 5, 0), codes);
        assertEquals(asList("my", "sg", "tw"), RadioSvc.dataStore.getCountries());
    }

    @Test
    public void aRecordingPlaysWithTheSeekPanelOnThePlayerPage() throws Exception {
        File file = File.createTempFile("rec", ".mka");
        Files.write(file.toPath(), new byte[160000]);
        Recording rec = new Recording();
        rec.id = "rec-1";
        rec.title = "Evening recording";
        rec.type = "file";
        rec.url = file.getPath();
        ListItem item = new ListItem();
        item.data = rec;
        Services.getInstance().getPlayback().play(Playback.Source.REC, item, -1);
        app.until(() -> RadioSvc.player.getPosition() > 0);
        app.step("page 1");
        assertTrue(app.show(), app.show().matches("(?s).*Evening recording\n.*Playing\n.*5m  1m  15  5  5  15  1m  5m\n.*"));
    }
}
