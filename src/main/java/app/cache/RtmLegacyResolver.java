/*
 * Scrapes a stream URL from an RTM player page. The channel name is added to the player URL and
 * also to a Referer header sent with the request. The code looks for a line containing "settings",
 * then a later line containing "file", and takes the quoted value on that line. A missing stream
 * gives null, and failing to find the value throws.
 */
package app.cache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class RtmLegacyResolver implements Resolver
{
    private HttpFetcher fetcher = null;
    private String channel;

    @Override
    public Object call() throws Exception {
        return resolve();
    }

    public RtmLegacyResolver(String channel)
    {
        this.channel = channel;
    }
    
    public Result resolve()
    throws Exception
    {
        String url = "http://cdn-rtm-player.gluempsapp.com/102/" + channel;
        Properties localProperties = new Properties();
        localProperties.put("Referer", "http://myklik.rtm.gov.my/radio/" + channel);
        // The fetcher is kept in a field rather than a local variable.
        fetcher = new HttpFetcher(url, localProperties);
        InputStream inputStream = fetcher.open();
        String streamUrl = null;
        if (inputStream == null) {
            return null;
        }
        BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try
        {
            // The second search reads on from the same reader, so the "file" line must come after
            // the "settings" line.
            if (StringUtil.seekLine(localBufferedReader, "settings") != null)
            {
                streamUrl = StringUtil.between(StringUtil.seekLine(localBufferedReader, "file"), "\"", "\",");
            }
        }
        finally
        {
            try
            {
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
