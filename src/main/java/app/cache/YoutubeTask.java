package app.cache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The "yt" redirect task: fetches the video page at the source's URL with its headers and gives
 * the HLS manifest URL that the page names.
 */
public class YoutubeTask implements Resolver
{
    private MediaSource source;

    public YoutubeTask(MediaSource source)
    {
        this.source = source;
    }

    @Override
    public Object call() throws Exception
    {
        InputStream inputStream = new HttpFetcher(source.url, source.headers).open();
        // open() gives null when the page cannot be had, and that is reported as not found.
        if (inputStream == null)
        {
            throw new Exception("Not found: " + source.url);
        }
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String manifestUrl = StringUtil.readBetween(reader, "\"hlsManifestUrl\":\"", "\"");
            if (manifestUrl == null)
            {
                throw new Exception("No hlsManifestUrl");
            }
            // The page gives no expiry, so it is -1, unknown.
            return new UrlResult(new String[] { manifestUrl }, -1L);
        }
        finally
        {
            // Closed whether or not the URL was found.
            inputStream.close();
        }
    }
}
