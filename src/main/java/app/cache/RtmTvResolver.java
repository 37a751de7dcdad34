/*
 * Scrapes a stream URL from an RTM player page. It sends the same player URL and Referer pattern
 * as the legacy resolver, but reads a single line that contains file=. A missing stream gives
 * null, and failing to find the value throws.
 */
package app.cache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class RtmTvResolver implements Resolver
{
    private HttpFetcher fetcher = null;
    private String channel;

    @Override
    public Object call() throws Exception {
        return resolve();
    }

    public RtmTvResolver(String channel)
    {
        this.channel = channel;
    }
    
    public Result resolve()
        throws Exception
    {
        String url = "http://cdn-rtm-player.gluempsapp.com/102/" + channel;
        Properties localProperties = new Properties();
        localProperties.put("Referer", "http://myklik.rtm.gov.my/radio/" + channel);
        fetcher = new HttpFetcher(url, localProperties);
        InputStream inputStream = fetcher.open();
        String streamUrl = null;
        if (inputStream == null) {
            return null;
        }
        BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try
        {
            // Only the first line containing file= is examined, even if a later line holds the
            // value.
            String line = StringUtil.findLine(localBufferedReader, "file=");
            if (line != null)
            {
                streamUrl = StringUtil.between(line, "file=\"", "\",");
            }
        }
        finally
        {
            try
            {
                // Close failures are ignored so that they do not hide the result or the original
                // exception.
                inputStream.close();
            }
            catch (Exception localException) {}
        }
        if (streamUrl == null) {
            throw new Exception("Failed");
        }
        return new UrlResult(new String[] { streamUrl }, -1L);
    }
}
