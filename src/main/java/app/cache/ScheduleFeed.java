package app.cache;

import java.io.InputStream;
import java.util.Properties;

/**
 * A URL fetched as an input source: it follows redirects and tells the URL that answered. A
 * missing page gives null; a failure to fetch is a FetchException of code 4.
 */
public class ScheduleFeed implements InputSource
{
    private HttpFetcher fetcher;
    private String finalUrl;

    public ScheduleFeed(String url)
    {
        this(url, null);
    }

    public ScheduleFeed(String url, Properties headers)
    {
        fetcher = new HttpFetcher(url, headers);
    }

    public ScheduleFeed(String url, Properties headers, Object unused)
    {
        this(url, headers);
    }

    @Override
    public InputStream call()
    {
        // Called as a Callable, it opens the stream directly.
        return open();
    }

    @Override
    public InputStream open()
    {
        try
        {
            InputStream in = fetcher.open();
            // Read after the open, once the fetcher has followed redirects; it stays null until an
            // open succeeds.
            finalUrl = fetcher.getFinalUrl();
            return in;
        }
        catch (Exception e)
        {
            // Every failure, runtime ones included, becomes code 4, and the cause is kept.
            throw new FetchException(4, e.getMessage(), e);
        }
    }

    public String getFinalUrl()
    {
        return finalUrl;
    }
}
