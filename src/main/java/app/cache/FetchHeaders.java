package app.cache;

import java.util.Properties;

/**
 * Request headers for fetching a service's API (JSON) and its web pages (HTML).
 */
public class FetchHeaders
{
    public static Properties apiHeaders()
    {
        // A new Properties on each call, so a caller may add headers without changing what the
        // next caller gets.
        Properties headers = new Properties();
        headers.put("User-Agent", "Mozilla/5.0 (Linux; Android)");
        headers.put("Accept", "application/json");
        return headers;
    }

    public static Properties webHeaders()
    {
        Properties headers = new Properties();
        headers.put("User-Agent", "Mozilla/5.0 (Linux; Android)");
        headers.put("Accept", "text/html");
        return headers;
    }
}
