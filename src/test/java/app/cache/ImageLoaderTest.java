/*
 * Tests ImageLoader against a local StationServer and a MirroredFileCache kept in a temporary
 * directory. Results arrive asynchronously through an IconCallback into the shared heard queue.
 * Each load first returns null. The test then drains heard through next() to check the order of
 * decoded pixels and quiet notices, and a repeat load must return the icon held in memory. The
 * second test writes a two-part icon to disk, whose background image must come from the server
 * before its text is drawn over it.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    private StationServer server;
    private MirroredFileCache store;
    private ImageLoader images;
    /**
     * Collects what the callback and listeners report, in arrival order, so tests can assert a
     * sequence that spans worker threads.
     */
    private final BlockingQueue<Object> heard = new LinkedBlockingQueue<Object>();
    /**
     * Reports a decoded image as its data object, or the key followed by " none" when the loader
     * delivers null, so misses can be told apart from images.
     */
    private final IconCallback callback = (key, image) -> heard.add(image == null ? key + " none" : image.getData());

    @Before
    public void setUp() throws Exception {
        server = new StationServer();
        File root = Files.createTempDirectory("images").toFile();
        // The store knows only the server's /m prefix, so an icon stored at ico/tw/<id> is
        // requested as /m/ico/tw/<id>.
        store = new MirroredFileCache(new String[] { server.url("/m") }, root, MirrorSettings.getDefault());
        // A fresh LruMap means each test starts with no icons in memory.
        images = new ImageLoader(new LruMap<Object, Object>(), new Storage(RuntimeEnvironment.getApplication()), new CacheConfig(), store);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private File onDisk(String id, byte[] data) throws Exception {
        // Places the bytes where the store keeps icons, so the loader finds them without a
        // request.
        File file = new File(store.getCacheDir(), "ico/tw/" + id);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    private String next() throws InterruptedException {
        // Waits up to ten seconds; on a timeout item is null and becomes the text "null", which
        // fails any expected value.
        Object item = heard.poll(10, TimeUnit.SECONDS);
        // A bitmap is reduced to the hex ARGB of pixel (4,4), so a solid red PNG gives ffff0000;
        // any other item, such as a quiet notice, is compared as its string.
        return item instanceof Bitmap ? Integer.toHexString(((Bitmap) item).getPixel(4, 4)) : String.valueOf(item);
    }

    @Test
    public void loadsFromDiskCacheThenStoreThenMirrorsAndKeepsIconsInMemory() throws Exception {
        server.files.put("/m/ico/tw/tw-net", StationServer.png(8, 8, Color.RED));
        onDisk("tw-disk", StationServer.png(8, 8, Color.GREEN));
        images.addListener(new LoadListener() {
            @Override
            public void onLocalQuiet(int done, int failed) {
                heard.add("local quiet " + done + " " + failed);
            }

            @Override
            public void onNetworkQuiet(int done, int failed) {
                heard.add("network quiet " + done + " " + failed);
            }
        });

        // Each row is an id followed by the next() results expected in order. The disk icon gives
        // its pixel and then a local quiet. An id on neither disk nor server still yields a
        // bitmap. The net icon is first reported in a local quiet and then arrives from the server
        // with a network quiet.
        String[][] cases = {
                { "tw-disk", "ff00ff00", "local quiet 1 -1" },
                { "tw-placeholder", "ff3060c0", "local quiet 1 -1" },
                { "tw-net", "local quiet -1 1", "ffff0000", "network quiet 1 -1" } };
        for (String[] expected : cases) {
            // Every first load misses memory and returns null, so results come only through the
            // callback.
            assertNull(images.load(expected[0], 8, 8, callback));
            for (int i = 1; i < expected.length; i++) {
                assertEquals(expected[i], next());
            }
            // After the callback the icon is in memory, and two further loads return the same data
            // object.
            IconBitmap kept = images.load(expected[0], 8, 8, callback);
            assertSame(kept.getData(), images.load(expected[0], 8, 8, callback).getData());
        }
        // Only the net icon reached the server, and only once, so disk hits and memory hits sent
        // no request.
        assertEquals("[/m/ico/tw/tw-net]", server.requests.toString());
        // The downloaded file must not be left open once it is written.
        assertFalse(StationServer.isOpen(new File(store.getCacheDir(), "ico/tw/tw-net")));
        // Nothing further is reported within 200 ms after the last case.
        assertNull(heard.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void twoPartIconAsksForItsImageThenDrawsItsTextOverIt() throws Exception {
        // The disk entry is text, not an image: its bg line names another icon id, and the later
        // lines give the text, its size, its colour and its rect.
        onDisk("tw-two", "bg tw-dark\nstr W\nstrSize 90\nstrClr ffffffff\nstrRect 0 0 100 100\n".getBytes("UTF-8"));
        server.files.put("/m/ico/tw/tw-dark", StationServer.png(40, 40, Color.BLACK));
        assertNull(images.load("tw-two", 40, 40, callback));
        // The background is not yet local, so the first load reports only the key with none.
        assertEquals("tw-two none", next());
        File image = new File(store.getCacheDir(), "ico/tw/tw-dark");
        // Polls for up to ten seconds until the fetched background lands in the cache, and only
        // then loads again.
        for (int i = 0; i < 100 && !image.exists(); i++) {
            Thread.sleep(100);
        }

        // The finished icon is still delivered only through the callback, so this load returns
        // null too.
        assertNull(images.load("tw-two", 40, 40, callback));
        Bitmap icon = (Bitmap) heard.poll(10, TimeUnit.SECONDS);
        int white = 0;
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                white += icon.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        // More than 20 white pixels show that the text was drawn, and the black corner shows it
        // lies over the background image.
        assertTrue(white > 20);
        assertEquals(Color.BLACK, icon.getPixel(0, 0));
    }
}
