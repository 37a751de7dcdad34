/*
 * Resolves a Dailymotion video id to an HLS variant playlist URL in two fetches. It loads the
 * video page with a mobile User-Agent and finds the line that carries the page's JSON context.
 * From that JSON it reads metadata.stream_chromecast_url. It then opens that master playlist and
 * builds the URL of the first variant listed, relative to the master's directory. One inputStream
 * variable holds whichever stream is open, and the finally block closes it.
 */
package app.cache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Properties;

public class DailymotionResolver implements Resolver
{
    private static final String TAG = "eqg";
    private String videoId;

    @Override
    public Object call() throws Exception {
        return resolve();
    }

    public DailymotionResolver(String videoId)
    {
        this.videoId = videoId;
    }
    
    public Result resolve()
        throws Exception
    {
        String pageUrl = "https://www.dailymotion.com/video/ZZXXYY".replace("ZZXXYY", videoId);
        Properties headers = new Properties();
        headers.put("User-Agent", "Mozilla/5.0 (Linux; Android)");
        InputStream inputStream = null;
        ScheduleFeed pageFeed = new ScheduleFeed(pageUrl, headers, null);
        try
        {
            inputStream = pageFeed.open();
            if (inputStream == null) {
                return null;
            }
            InputStreamReader pageReader = new InputStreamReader(inputStream);
            String line = StringUtil.findLine(new BufferedReader(pageReader), "{\"context\":{");
            if (line == null) {
                throw new Exception("Failed 1");
            }
            // Takes the text from the first '{' up to but not including the line's last character.
            // For example, x = {"context":{...}}; becomes {"context":{...}}.
            String json = line.substring(line.indexOf('{'), line.length() - 1);
            String streamUrl = ((JsonObject) JsonParsers.parse(new StringReader(json)))
                .getObject("metadata")
                .getString("stream_chromecast_url");
            ScheduleFeed streamFeed = new ScheduleFeed(streamUrl, headers, null);
            // The page stream is closed before the variable is reused, because the finally block
            // only closes the stream opened last.
            inputStream.close();
            inputStream = streamFeed.open();
            if (inputStream == null) {
                throw new Exception("E1");
            }
            // If the feed reports a final URL, it replaces streamUrl, so the relative variant is
            // resolved against the address actually reached.
            String finalUrl = streamFeed.getFinalUrl();
            if (finalUrl != null) {
                streamUrl = finalUrl;
            }
            BufferedReader playlistReader = new BufferedReader(new InputStreamReader(inputStream));
            if (StringUtil.findLine(playlistReader, "#EXT-X-STREAM-INF") == null) {
                throw new Exception("E2");
            }
            // The line right after the first #EXT-X-STREAM-INF tag is the first variant's path.
            String variant = playlistReader.readLine();
            // Variant path is relative to the master playlist's directory
            int query = streamUrl.indexOf('?');
            String base = query == -1 ? streamUrl : streamUrl.substring(0, query);
            String[] urls = { base.substring(0, base.lastIndexOf('/')) + "/" + variant };
            return new UrlResult(urls, -1L);
        }
        finally
        {
            // Any exception from close is swallowed so that it cannot replace the returned result
            // or the original exception. This includes the NullPointerException raised when no
            // stream was ever opened.
            try
            {
                inputStream.close();
            }
            catch (Exception e) {}
        }
    }
}
