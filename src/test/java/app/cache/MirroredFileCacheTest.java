/*
 * Tests MirroredFileCache and ResourceFetcher against a local StationServer that answers several
 * mirror prefixes, with a temporary directory as the cache root. Cached files sit under
 * FILE/<group>/<name>-<version>, and remembered misses sit under FLAG. The tests read
 * server.requests to see which mirror was asked and when a request was skipped. Failures surface
 * as FetchException codes, which expectCode checks.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MirroredFileCacheTest {
    private StationServer server;
    private File root;

    @Before
    public void setUp() throws Exception {
        server = new StationServer();
        root = Files.createTempDirectory("mirrored").toFile();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void serve(String path, String text) {
        server.files.put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes a cached copy whose content is its own name and whose mtime lies age ms in the past;
     * 7200000 makes it two hours old.
     */
    private File local(String name, long age) throws Exception {
        File file = new File(root, "FILE/grp/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), name.getBytes(StandardCharsets.UTF_8));
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    /**
     * getFile must throw, and the FetchException code tells which failure it met.
     */
    private void expectCode(int code, CacheStore cache, String name) {
        try {
            cache.getFile(name, null);
            fail();
        } catch (FetchException e) {
            assertEquals(code, e.getCode());
        }
    }

    @Test
    public void versionedFilesComeThroughTheIndexAndTheNewerCopyIsKept() throws Exception {
        // Both mirrors serve the same index, listing name-2, old-2 and gone-2, but only name-2 and
        // old-2 are served as files.
        for (String mirror : new String[] { "/a/", "/b/" }) {
            serve(mirror + "grp/_index", "name-2\nold-2\ngone-2\n");
            serve(mirror + "grp/name-2", "two");
            serve(mirror + "grp/old-2", "old two");
        }
        // One mirror URL has no trailing slash and the other has one, and the requests below show
        // that both are joined to paths correctly.
        MirroredFileCache cache = new MirroredFileCache(new String[] { server.url("/a"), server.url("/b/") }, root, "");
        ResourceFetcher fetcher = new ResourceFetcher(cache);

        // The index gives version 2, so name-2 is downloaded into FILE/grp.
        CachedFile fetched = (CachedFile) fetcher.fetchLatest("grp", "name", null);
        assertEquals("2", fetched.getVersion());
        assertEquals("two", new String(Files.readAllBytes(new File(root, "FILE/grp/name-2").toPath()), StandardCharsets.UTF_8));
        // The index came from mirror a and the file from mirror b, and the third request below
        // goes back to a.
        assertEquals("[/a/grp/_index, /b/grp/name-2]", server.requests.toString());

        // stale local copies: the newer one is kept, the older one is replaced
        File newer = local("name-3", 7200000);
        local("old-1", 7200000);
        // name-3 is newer than the index's version 2, so it is kept without a download, while
        // old-1 is older and old-2 is fetched.
        assertEquals("3", ((CachedFile) fetcher.fetchLatest("grp", "name", null)).getVersion());
        assertEquals("2", ((CachedFile) fetcher.fetchLatest("grp", "old", null)).getVersion());
        assertEquals("[/a/grp/_index, /b/grp/name-2, /a/grp/old-2]", server.requests.toString());
        // fetchLocal finds the kept name-3 without sending a request.
        assertEquals("3", ((CachedFile) fetcher.fetchLocal("grp", "name")).getVersion());
        // Keeping the stale copy refreshed its mtime to the present.
        assertTrue(newer.lastModified() > System.currentTimeMillis() - 60000);
        // listed in the index but found on no mirror
        assertNull(fetcher.fetchLatest("grp", "gone", null));
    }

    @Test
    public void theAppsCacheFetchesFromTheSecondMirrorOverTls() throws Exception {
        server.proxy();
        server.httpsProxy("mirror-two.example");
        serve("/3201/grp/x-1", "over tls");
        serve("http://mirror-two.example/3201/grp/x-1", "over plain http");
        // CacheManager builds the app's own cache, and the content shows the file came from the
        // second mirror over TLS rather than over plain HTTP.
        File file = new CacheManager(new Storage(RuntimeEnvironment.getApplication())).getCache().getFile("grp/x-1", null);
        assertEquals("over tls", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void missingFileIsFlaggedForAMinute() throws Exception {
        MirroredFileCache cache = new MirroredFileCache(new String[] { server.url("/a"), server.url("/b") }, root, "");
        // Both mirrors are asked and miss, which gives two requests and a null result.
        assertNull(cache.getFile("grp/gone-1", null));
        assertEquals(2, server.requests.size());
        // Within the minute the miss is remembered: the call fails with code 2 and asks no mirror.
        expectCode(2, cache, "grp/gone-1");
        assertEquals(2, server.requests.size());

        // Ageing the flag file e-gone-1 past 60 s lets the next call ask both mirrors again.
        new File(root, "FLAG/grp/e-gone-1").setLastModified(System.currentTimeMillis() - 61000);
        assertNull(cache.getFile("grp/gone-1", null));
        assertEquals(4, server.requests.size());
    }

    @Test
    public void mirrorIsSkippedFor30CallsAfterAServerError() throws Exception {
        server.status = 500;
        MirroredFileCache cache = new MirroredFileCache(new String[] { server.url("/a") }, root, "");
        // The first call reaches the server and fails with code 4. The next 30 fail with code 2
        // and send nothing, and the 32nd asks the server again.
        expectCode(4, cache, "grp/x-1");
        for (int i = 0; i < 30; i++) {
            expectCode(2, cache, "grp/x-1");
        }
        assertEquals(1, server.requests.size());
        expectCode(4, cache, "grp/x-1");
        assertEquals(2, server.requests.size());
    }
}
