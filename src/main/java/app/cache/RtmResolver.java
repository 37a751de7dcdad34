package app.cache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class RtmResolver implements Resolver
{
    private HttpFetcher fetcher = null;
    private String channel;

    @Override
    public Object call() throws Exception {
        return resolve();
    }

    public RtmResolver(String channel)
    {
        this.channel = channel;
    }
    
    public Result resolve()
    throws Exception
    {
        String url = "http://cdn.stream.my/player/streamer.php?channel=" + channel + "&quality=low";
        Properties localProperties = new Properties();
        localProperties.put("Referer", "http://myklik.rtm.gov.my");
        fetcher = new HttpFetcher(url, localProperties);
        InputStream inputStream = fetcher.open();
        String streamUrl = null;
        if (inputStream == null) {
            return null;
        }
        BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try
        {
            for (;;)
            {
                String line = localBufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // Lines without an absolute address cannot hold the stream URL, so they are
                // skipped before any parsing.
                if (!line.contains("http://") && !line.contains("https://")) {
                    continue;
                }
                if (line.contains("source") && line.contains("src"))
                {
                    int k = line.indexOf("=");
                    if (k != -1 && k + 10 < line.length()
                            && collapseWhitespace(line.substring(0, k)).contains("source src"))
                    {
                        // Skip past '="' to the start of the attribute value
                        k += 2;
                        int end = line.indexOf('"', k);
                        if (end == -1) {
                            // A value with no closing quote skips this line but keeps scanning.
                            continue;
                        }
                        streamUrl = line.substring(k, end);
                        break;
                    }
                }
                else if (line.contains("hls:"))
                {
                    int k = line.indexOf('\'');
                    int i = line.lastIndexOf('\'');
                    if (k != -1 && i != -1 && i - k >= 10)
                    {
                        streamUrl = line.substring(k + 1, i);
                        break;
                    }
                }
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
    
    /**
     * Trims the text, then keeps only the first character of each whitespace run. For example,
     * "source \t src" becomes "source src".
     */
    private String collapseWhitespace(String text)
    {
        text = text.trim();
        StringBuffer localStringBuffer = new StringBuffer();
        // The starting value is any non-whitespace character, so that the first character is
        // compared against a non-space.
        char c = 'z';
        int k = 0;
        while (k < text.length())
        {
            char c1 = text.charAt(k);
            if (Character.isWhitespace(c1))
            {
                if (!Character.isWhitespace(c)) {
                    localStringBuffer.append(c1);
                }
            }
            else {
                localStringBuffer.append(c1);
            }
            k += 1;
            c = c1;
        }
        return localStringBuffer.toString();
    }
}
