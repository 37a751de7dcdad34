/*
 * Checks DownloadIconLoader against a local server with two mirror URLs, a cache dir for fetched
 * files and an error dir whose entries hold off repeated failed requests. The server's request log
 * shows which mirror each download used and that none is repeated. The last test wires the loader
 * behind a FileIconLoader in an IconDispatcher with two single-worker queues, checking that a
 * local miss moves on to the download side and that results are cached.
 */
package app.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;

import java.io.File;
import java.nio.charset.StandardCharsets;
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
public class DownloadIconLoaderTest {
    private StationServer server;
    private File root;
    private File cacheDir;
    private File errDir;
    private DownloadIconLoader loader;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server = new StationServer();
        root = Files.createTempDirectory("dl").toFile();
        cacheDir = new File(root, "cache");
        errDir = new File(root, "err");
        cacheDir.mkdirs();
        errDir.mkdirs();
        // The last argument is the failure max age; backdating the error entry by 601000 ms below
        // goes just past it, so it is counted in seconds.
        loader = new DownloadIconLoader(cacheDir, errDir, new String[] { server.url("/m1"), server.url("/m2") }, 600);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void specAndItsBackgroundComeFromTheMirrorsInTurn() throws Exception {
        server.files.put("/m1/ico/tw/tw-spec", "bg tw-bg\nstr A\nstrClr ffffffff\nstrRect 0 0 100 100\n".getBytes(StandardCharsets.UTF_8));
        server.files.put("/m2/ico/tw/tw-bg", StationServer.png(32, 32, Color.BLUE));
        IconBitmap icon = loader.load("tw-spec", 32, 32);
        assertEquals(32, icon.getWidth());
        // The spec exists only on the first mirror and its background only on the second, yet each
        // was asked once, so the background's download began at the second mirror.
        assertEquals("[/m1/ico/tw/tw-spec, /m2/ico/tw/tw-bg]", server.requests.toString());
        String[] names = cacheDir.list();
        java.util.Arrays.sort(names);
        assertArrayEquals(new String[] { "tw-bg", "tw-spec" }, names);
    }

    @Test
    public void failedIconIsNotAskedAgainWithinMaxAge() throws Exception {
        try {
            loader.load("tw-gone", 32, 32);
            fail();
        } catch (Exception expected) {
        }
        // A name found on neither mirror throws after both were asked once.
        assertEquals("[/m1/ico/tw/tw-gone, /m2/ico/tw/tw-gone]", server.requests.toString());
        // Within the max age the error entry makes load return null without any request.
        assertNull(loader.load("tw-gone", 32, 32));
        assertEquals(2, server.requests.size());

        new File(errDir, "tw-gone").setLastModified(System.currentTimeMillis() - 601000);
        server.files.put("/m1/ico/tw/tw-gone", StationServer.png(8, 8, Color.RED));
        assertEquals(Color.RED, loader.load("tw-gone", 8, 8).getData().getPixel(4, 4));
        assertFalse(new File(cacheDir, "tw-gone-tmp").exists());
    }

    @Test
    public void nameLeavingTheCacheDirIsRefused() throws Exception {
        try {
            // The relative parts would resolve outside the cache dir, so the load fails before any
            // request and writes nothing there.
            loader.load("tw-/../../evil", 32, 32);
            fail();
        } catch (Exception expected) {
        }
        assertTrue(server.requests.isEmpty());
        assertFalse(new File(root, "evil").exists());
    }

    @Test
    public void dispatcherMovesALocalMissToTheRemoteQueueAndCachesHits() throws Exception {
        File filesDir = new File(root, "files");
        filesDir.mkdirs();
        Files.write(new File(filesDir, "tw-local").toPath(), StationServer.png(16, 16, Color.GREEN));
        server.files.put("/m1/ico/tw/tw-remote", StationServer.png(16, 16, Color.RED));
        IconDispatcher dispatcher = new IconDispatcher(new SingleWorkerQueue(1), new SingleWorkerQueue(1),
                new FileIconLoader(filesDir, (name, size) -> { }), loader);
        BlockingQueue<Object[]> heard = new LinkedBlockingQueue<Object[]>();
        IconCallback callback = (key, image) -> heard.add(new Object[] { key, image });

        for (String id : new String[] { "tw-local", "tw-remote" }) {
            // The first load returns null and reports through the callback later; the next load
            // returns the very same object synchronously from the cache.
            assertNull(dispatcher.load(id, 16, callback));
            Object[] result = heard.poll(10, TimeUnit.SECONDS);
            assertEquals(id, result[0]);
            assertSame(result[1], dispatcher.load(id, 16, callback));
        }
        assertEquals("[/m1/ico/tw/tw-remote]", server.requests.toString());
        assertEquals(Color.RED, ((IconBitmap) dispatcher.load("tw-remote", 16, callback)).getData().getPixel(8, 8));
        // Cached hits return directly and call no listener.
        assertTrue(heard.isEmpty());

        // A listener that throws leaves the queue working for the next icon.
        for (String id : new String[] { "tw-next", "tw-last" })
            Files.write(new File(filesDir, id).toPath(), StationServer.png(16, 16, Color.GREEN));
        dispatcher.load("tw-next", 16, (key, image) -> {
            heard.add(new Object[] { key, image });
            throw new IllegalStateException("view gone");
        });
        assertEquals("tw-next", heard.poll(10, TimeUnit.SECONDS)[0]);
        dispatcher.load("tw-last", 16, callback);
        Object[] last = heard.poll(10, TimeUnit.SECONDS);
        // The null check turns a timeout into a plain assertion failure rather than an exception
        // on the array.
        assertEquals("tw-last", last == null ? null : last[0]);
    }
}
