/*
 * Looks up a stream URL for a radio channel id. The id goes into the details API URL, and the JSON
 * reply is parsed to take the urls, 0, url path. A missing stream gives null, and a null URL
 * throws.
 */
package app.cache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RakuResolver implements Resolver
{
    private HttpFetcher fetcher = null;
    private String channelId;

    @Override
    public Object call() throws Exception {
        return resolve();
    }

    public RakuResolver(String channelId)
    {
        this.channelId = channelId;
    }
    
    public Result resolve()
        throws Exception
    {
        String apiUrl = "https://www.raku.my/api/radio/XXYYZZ/details?cat=ms-MY&lang=en".replace("XXYYZZ", channelId);
        InputStream localInputStream = new HttpFetcher(apiUrl).open();
        if (localInputStream == null) {
            return null;
        }
        InputStreamReader reader = new InputStreamReader(localInputStream);
        String streamUrl;
        try {
            // The path is walked in order: urls, then 0, then url. A null result is rejected
            // below.
            streamUrl = JsonParsers.extract((JsonObject) JsonParsers.parse(new BufferedReader(reader)), new String[] { "urls", "0", "url" });
        } finally {
            // The reader is closed even if parsing throws, and closing it also closes the
            // underlying stream.
            reader.close();
        }
        if (streamUrl == null) {
            throw new Exception("Got null");
        }
        return new UrlResult(new String[] { streamUrl }, -1L);
    }
}
