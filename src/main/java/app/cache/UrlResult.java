package app.cache;

import java.util.Properties;

/**
 * Resolved stream URLs, the time they expire (-1 when unknown, Long.MAX_VALUE for never), and
 * the headers to send with them.
 */
public class UrlResult extends Result
{
    public String[] urls;
    public long expiry;
    /**
     * Null until setHeaders is called; the constructor leaves it unset.
     */
    public Properties headers;

    public UrlResult(String[] urls, long expiry)
    {
        this.urls = urls;
        this.expiry = expiry;
    }

    public void setHeaders(Properties headers)
    {
        this.headers = headers;
    }
}
