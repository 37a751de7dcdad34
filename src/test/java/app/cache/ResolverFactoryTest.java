/*
 * Checks each resolver type by building a Request from a type, a URL and key/value properties,
 * running what ResolverFactory creates, and reading the resulting UrlResult. Tests check its urls,
 * expiry and headers, a null result, or the thrown message. StationServer serves fixture pages by
 * path or by absolute URL. After proxy(), hosts written into the resolvers reach it too, and its
 * referers map records the Referer sent for each target. Missing pages mostly give null, while
 * pages lacking the expected marker throw short codes.
 */
package app.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each resolver type through ResolverFactory against pages of a local server. Hosts written into
 * the code reach the same server as an http proxy (it sees the absolute URL); https hosts are
 * pointed at a closed port so that nothing leaves the machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ResolverFactoryTest
{
    private StationServer server;
    private String base;

    @Before
    public void startServer() throws Exception
    {
        server = new StationServer();
        // Lets absolute URLs for fixed hosts be answered by this server through serve().
        server.proxy();
        // Base URL with an empty path, so tests append paths such as "/a.pls".
        base = server.url("");
    }

    @After
    public void stopServer()
    {
        server.close();
    }

    private void serve(String uri, String body)
    {
        server.put(uri, body);
    }

    /**
     * props alternate key and value, so ("User-Agent", "x") gives one property. An odd count would
     * read past the array at props[i + 1].
     */
    private static Request request(String type, String url, String... props)
    {
        Properties properties = new Properties();
        for (int i = 0; i < props.length; i += 2)
        {
            properties.setProperty(props[i], props[i + 1]);
        }
        return new Request(type, url, properties, null, null);
    }

    private static UrlResult resolve(Request request) throws Exception
    {
        // A null result passes the cast, but urls() would then throw a NullPointerException; null
        // outcomes are asserted on call() directly.
        return (UrlResult) ResolverFactory.create(request).call();
    }

    private static String[] urls(String type, String url, String... props) throws Exception
    {
        return resolve(request(type, url, props)).urls;
    }

    /**
     * fail() throws an AssertionError, which the catch of Exception does not take, so a resolver
     * that succeeds still fails the test.
     */
    private static void assertFails(String message, String type, String url, String... props)
    {
        try
        {
            Object result = ResolverFactory.create(request(type, url, props)).call();
            fail(type + " " + url + " gave " + result);
        }
        catch (Exception e)
        {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void directTypesPassTheUrlOnAndAsxGivesNull() throws Exception
    {
        // A null type passes the URL through, never expires (Long.MAX_VALUE) and hands the request
        // properties on as headers.
        UrlResult direct = resolve(request(null, "http://radio.test/live", "User-Agent", "x"));
        assertArrayEquals(new String[] { "http://radio.test/live" }, direct.urls);
        assertEquals(Long.MAX_VALUE, direct.expiry);
        assertEquals("x", direct.headers.getProperty("User-Agent"));
        // An unknown type also passes its URL through.
        assertArrayEquals(new String[] { "http://radio.test/b" }, urls("unknown", "http://radio.test/b"));
        assertNull(ResolverFactory.create(request("asx", base + "/a.asx")).call());
    }

    @Test
    public void plsKeepsNumberedEntriesOnceAndExpiresInHalfAnHour() throws Exception
    {
        // Entries are ordered by number. The result is s/1, s/3, s/4: file2's repeat of s/1
        // appears once, the blank File3 gives way to the trimmed later one, and the second File4
        // replaces the first.
        serve("/a.pls", "[playlist]\nNumberOfEntries=5\nFile1=http://s/1\nTitle1=One\nfile2=http://s/1\n"
                + "File4=http://s/skipped\nFile3=\nFile3= http://s/3 \nFile4=http://s/4\n");
        long before = System.currentTimeMillis();
        UrlResult result = resolve(request("pls", base + "/a.pls"));
        assertArrayEquals(new String[] { "http://s/1", "http://s/3", "http://s/4" }, result.urls);
        // Expiry is half an hour (1800000 ms) after the call, bounded by clock reads before and
        // after it.
        assertTrue(result.expiry >= before + 1800000L && result.expiry <= System.currentTimeMillis() + 1800000L);
    }

    @Test
    public void m3u8TakesTheIndexedEntryResolvingRelativeOnes() throws Exception
    {
        serve("/hls/list.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nhttp://cdn.test/hi.m3u8\n\n#EXT-X-STREAM-INF:BANDWIDTH=2\nlo.m3u8\n");
        // The "index*" prefix picks the entry, and -1 takes the last. The relative "lo.m3u8"
        // resolves against the playlist's folder to base/hls/lo.m3u8.
        UrlResult last = resolve(request("m3u8", "-1*" + base + "/hls/list.m3u8", "Referer", "r"));
        assertArrayEquals(new String[] { base + "/hls/lo.m3u8" }, last.urls);
        // m3u8 results carry expiry -1 and keep the request's headers.
        assertEquals(-1L, last.expiry);
        assertEquals("r", last.headers.getProperty("Referer"));
        assertArrayEquals(new String[] { "http://cdn.test/hi.m3u8" }, urls("m3u8", "0*" + base + "/hls/list.m3u8"));
        // Index 5 is past the two entries and still yields the first.
        assertArrayEquals(new String[] { "http://cdn.test/hi.m3u8" }, urls("m3u8", "5*" + base + "/hls/list.m3u8"));
    }

    @Test
    public void psr1ScrapesATokenIntoTheUrlAndHandsItToTheRedirectTask() throws Exception
    {
        serve("/page", "<p>token=\"early\"</p>\n<div id=player>\n<p>token=\"abc123\" x</p>\nkey: k9\n");
        // The page comes from the "url" property. Searching starts at the keyword line, so "early"
        // is skipped and the text between begin and end replaces XXYYZZ.
        assertArrayEquals(new String[] { "http://s.test/live?t=abc123" },
                urls("psr1", "http://s.test/live?t=XXYYZZ", "url", base + "/page", "keyword", "player", "begin", "token=\"", "end", "\""));
        // Without a keyword the first match, "early", is taken.
        assertArrayEquals(new String[] { "http://s.test/live?t=early" },
                urls("psr1", "http://s.test/live?t=XXYYZZ", "url", base + "/page", "begin", "token=\"", "end", "\""));
        // Without an end marker the rest of the line after begin is taken: "k9".
        assertArrayEquals(new String[] { "http://s.test/live?t=k9" },
                urls("psr1", "http://s.test/live?t=XXYYZZ", "url", base + "/page", "begin", "key: "));

        serve("/watch?v=abc123", "<script>var a={\"hlsManifestUrl\":\"https://manifest.test/hls/master.m3u8\",\"x\":1}</script>\n");
        // With redirectTask the filled URL goes to that task. Properties prefixed with
        // redirectPrefix go along as headers with the prefix removed, as the recorded Referer
        // shows.
        assertArrayEquals(new String[] { "https://manifest.test/hls/master.m3u8" },
                urls("psr1", base + "/watch?v=XXYYZZ", "url", base + "/page", "keyword", "player", "begin", "token=\"", "end", "\"",
                        "redirectTask", "yt", "redirectPrefix", "h.", "h.Referer", "http://ref.test/"));
        assertEquals("http://ref.test/", server.referers.get("/watch?v=abc123"));
    }

    @Test
    public void psr2ScrapesTheUrlBetweenMarkers() throws Exception
    {
        serve("/player", "<html>\n<source src=\"http://s.test/radio.mp3\" type=audio/mpeg>\n");
        UrlResult result = resolve(request("psr2", base + "/player", "begin", "src=\"", "end", "\""));
        assertArrayEquals(new String[] { "http://s.test/radio.mp3" }, result.urls);
        assertEquals(-1L, result.expiry);
    }

    @Test
    public void stwFindsThePlaylistByCallsignPlsUrlOrMount() throws Exception
    {
        // A bare callsign is looked up at the provisioning pls address, answered here through the
        // proxy.
        serve("http://provisioning.streamtheworld.com/pls/WABCFM.pls", "[playlist]\nFile1=http://stw.test/WABCFM\n");
        serve("/other.pls", "[playlist]\nFile1=http://stw.test/OTHER\n");
        assertArrayEquals(new String[] { "http://stw.test/WABCFM" }, urls("stw", "WABCFM"));
        assertArrayEquals(new String[] { "http://stw.test/OTHER" }, urls("stw", base + "/other.pls"));
        // The callsign can also come from a mount query parameter.
        assertArrayEquals(new String[] { "http://stw.test/WABCFM" }, urls("stw", "https://player.test/p?x=1&mount=WABCFM&y=2"));
        assertTrue(resolve(request("stw", "WABCFM")).expiry > System.currentTimeMillis());
    }

    @Test
    public void kbsReadsWebPageAndBothApis() throws Exception
    {
        // kweb_ joins movieListHost and movieListVstream from the player page.
        serve("http://www.kbs.co.kr/player/player_playlist.php?ch=21",
                "var a = 1;\nmovieListHost = \"http://kbs.test/live\";\nx\nmovieListVstream = \"/21/playlist.m3u8\";\n");
        // kapi_ reads real_service_url from the JSON answer, and iapi_ reads playurl.
        serve("http://kongapi.kbs.co.kr/api/kp_cms/live_stream?device_type=android_pad&welcome=1_1980_3_7_0_2&beta=0&is_bora=N&channel_code=24",
                "{\"real_service_url\":\"http://kbs.test/24.m3u8\"}");
        serve("http://world.kbs.co.kr/ipod/radio/getAudioPlaylist.php?onair=true&ch_id=e&lang=e&os=android&version=1.0.3&utc=+08:00",
                "{\"playurl\":\"http://kbs.test/world.mp3\"}");
        assertArrayEquals(new String[] { "http://kbs.test/live/21/playlist.m3u8" }, urls("kr_kbs", "kweb_21"));
        assertArrayEquals(new String[] { "http://kbs.test/24.m3u8" }, urls("kr_kbs", "kapi_24"));
        assertArrayEquals(new String[] { "http://kbs.test/world.mp3" }, urls("kr_kbs", "iapi_e"));
    }

    @Test
    public void rtmTypesReadTheirPlayerLines() throws Exception
    {
        // The href line before is ignored; the URL comes from the source tag's src despite the
        // spaces and tab before it.
        serve("http://cdn.stream.my/player/streamer.php?channel=ai&quality=low",
                "<a href=\"http://x.test/\">\n<video>\n  <source \t src=\"http://rtm.test/ai/playlist.m3u8\" type=x>\n");
        // The first hls entry is not a full URL and is passed over for the second.
        serve("http://cdn.stream.my/player/streamer.php?channel=tr&quality=low",
                "var p = {\n  hls: 'short',\n  hls: 'http://rtm.test/tr/playlist.m3u8',\n};\n");
        // Only the file entry after the settings line counts, so the earlier one is skipped.
        serve("http://cdn-rtm-player.gluempsapp.com/102/klfm",
                "file: \"http://early.test/\",\nvar settings = {\n  file: \"http://rtm.test/klfm.m3u8\",\n");
        serve("http://cdn-rtm-player.gluempsapp.com/102/tv1", "<div>\nplayer file=\"http://rtm.test/tv1.m3u8\", x\n");
        assertArrayEquals(new String[] { "http://rtm.test/ai/playlist.m3u8" }, urls("my_rtm", "ai"));
        assertArrayEquals(new String[] { "http://rtm.test/tr/playlist.m3u8" }, urls("my_rtm", "tr"));
        // Each request is sent with a fixed Referer, and for my_rtm1602 it ends with the channel
        // name.
        assertEquals("http://myklik.rtm.gov.my", server.referers.get("http://cdn.stream.my/player/streamer.php?channel=tr&quality=low"));
        assertArrayEquals(new String[] { "http://rtm.test/klfm.m3u8" }, urls("my_rtm1602", "klfm"));
        assertEquals("http://myklik.rtm.gov.my/radio/klfm", server.referers.get("http://cdn-rtm-player.gluempsapp.com/102/klfm"));
        assertArrayEquals(new String[] { "http://rtm.test/tv1.m3u8" }, urls("my_rtmtv1602", "tv1"));
    }

    @Test
    public void dmTakesTheFirstVariantBesideAMasterWithoutQuery() throws Exception
    {
        // https requests for this host are answered by the local server.
        server.httpsProxy("www.dailymotion.com");
        serve("/video/x1", "<html>\nvar config = {\"context\":{},\"metadata\":{\"stream_chromecast_url\":\"" + base + "/dm/master.m3u8\"}};\n");
        serve("/dm/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=1\nlow.m3u8\n");
        // The master URL comes from the page's config JSON. Its first variant, "low.m3u8",
        // resolves against the master's folder.
        assertArrayEquals(new String[] { base + "/dm/low.m3u8" }, urls("dm", "x1"));
    }

    @Test
    public void parsersGiveNullOrTheTextWhereAMarkerIsMissing()
    {
        // An unmatched URL for the tw_hn type gives null rather than throwing.
        assertNull(MetaSourceDetector.parseStreamInfo("tw_hn", "http://hinet.test/live"));
        // With no closing tag, the text after the opening one is returned.
        assertEquals("hi", XmlHelper.extractInnerText("<a>hi"));
    }

    @Test
    public void kissTakesTheFirstLine() throws Exception
    {
        serve("http://www.kiss.com.tw/radio_hq.php?radio_id=3", "http://kiss.test/hq.mp3\nother\n");
        assertArrayEquals(new String[] { "http://kiss.test/hq.mp3" }, urls("tw_kiss", "3"));
    }

    @Test
    public void ytFallsBackToTheProxyServiceAndUnmasksItsAnswer() throws Exception
    {
        // The expected answer is masked with the cipher and stored under the encoded path at the
        // fallback host. The resolver must decode it back to the plain URL.
        PathCipher cipher = new HexXorCipher("YOUR_PROXY_KEY");
        byte[] answer = "http://yt.test/live.m3u8".getBytes();
        cipher.xorInPlace(answer, 0, answer.length);
        server.files.put("http://node.proxy.example" + cipher.encodePath("/yt/vid1"), answer);
        assertArrayEquals(new String[] { "http://yt.test/live.m3u8" }, urls("yt", "vid1"));
    }

    @Test
    public void missingPagesGiveNullOrTheResolversError() throws Exception
    {
        // A missing page gives null for each of these types.
        assertNull(ResolverFactory.create(request("pls", base + "/none.pls")).call());
        assertNull(ResolverFactory.create(request("m3u8", "0*" + base + "/none.m3u8")).call());
        assertNull(ResolverFactory.create(request("psr1", "http://s/XXYYZZ", "url", base + "/none", "begin", "a")).call());
        assertNull(ResolverFactory.create(request("psr2", base + "/none", "begin", "a", "end", "b")).call());
        assertNull(ResolverFactory.create(request("stw", "NONE")).call());
        assertNull(ResolverFactory.create(request("my_rtm", "none")).call());
        assertNull(ResolverFactory.create(request("my_rtm1602", "none")).call());
        assertNull(ResolverFactory.create(request("tw_kiss", "0")).call());
        // kr_kbs throws instead, with a code for each of its three prefixes.
        assertFails("KW1", "kr_kbs", "kweb_0");
        assertFails("KA1", "kr_kbs", "kapi_0");
        assertFails("IA1", "kr_kbs", "iapi_0");
    }

    @Test
    public void pagesWithoutTheMarkerFail() throws Exception
    {
        serve("/empty.pls", "[playlist]\nFile2=http://s/2\nFile1=\n");
        serve("/plain", "<html>nothing here</html>\n");
        serve("/empty.m3u8", "#EXTM3U\n#EXT-X-ENDLIST\n");
        serve("http://cdn.stream.my/player/streamer.php?channel=x&quality=low", "hls: 'short'\n<source src=\"nourl\">\n");
        serve("http://cdn-rtm-player.gluempsapp.com/102/x", "file: \"http://rtm.test/x\",\n");
        serve("http://www.kbs.co.kr/player/player_playlist.php?ch=1", "movieListVstream = \"/1\";\n");
        serve("http://kongapi.kbs.co.kr/api/kp_cms/live_stream?device_type=android_pad&welcome=1_1980_3_7_0_2&beta=0&is_bora=N&channel_code=1", "{}");
        serve("/token", "token=abc\n");
        serve("http://www.kiss.com.tw/radio_hq.php?radio_id=9", "");
        assertFails("Failed", "pls", base + "/empty.pls");
        // The same empty playlist gives null with an index prefix but throws "E1" without one.
        assertNull(ResolverFactory.create(request("m3u8", "0*" + base + "/empty.m3u8")).call());
        assertFails("E1", "m3u8", base + "/empty.m3u8");
        assertFails("E", "psr1", "http://s/XXYYZZ", "url", base + "/plain", "keyword", "player", "begin", "a");
        assertFails("E", "psr1", "http://s/XXYYZZ", "url", base + "/plain", "begin", "src=\"", "end", "\"");
        // A redirect to a task id other than the ones it accepts throws "Invalid task id".
        assertFails("Invalid task id", "psr1", "http://s/XXYYZZ", "url", base + "/token", "begin", "token=", "redirectTask", "dm");
        assertFails("E", "psr2", base + "/plain", "begin", "src=\"", "end", "\"");
        assertFails("Failed to find callsign", "stw", "https://player.test/p?x=1");
        assertFails("Failed", "my_rtm", "x");
        assertFails("Failed", "my_rtm1602", "x");
        assertFails("Failed", "my_rtmtv1602", "x");
        assertFails("KW2", "kr_kbs", "kweb_1");
        assertFails("not found", "kr_kbs", "kapi_1");
        // An unknown prefix before the channel throws "M1".
        assertFails("M1", "kr_kbs", "xxxx_1");
        assertFails("Got null", "tw_kiss", "9");
        // A null URL is refused before any type is looked at.
        assertFails("Null url", null, null);
    }

    @Test
    public void hinetCannotResolveWithItsTableHidden()
    {
        try
        {
            // Any exception passes; the test only checks that tw_hn cannot resolve here.
            ResolverFactory.create(request("tw_hn", "12345")).call();
            fail("tw_hn resolved");
        }
        catch (Exception expected)
        {
        }
    }
}
