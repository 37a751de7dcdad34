package app.cache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * HTTP GET of one URL with the given request headers.
 */
public class HttpFetcher
{
    private String url;
    private Properties headers;
    private HttpURLConnection connection;

    public HttpFetcher(String url)
    {
        this(url, null);
    }

    public HttpFetcher(String url, Properties headers)
    {
        this.url = url;
        this.headers = headers;
    }

    /**
     * Gives the body of a successful response and null for 404; any other failure throws.
     */
    public InputStream open() throws Exception
    {
        // openStream() sets connection, so it must run before the status is read below.
        InputStream in = openStream();
        // A 404 passes as null; any other status of 400 or above throws with that status.
        if (in == null && connection.getResponseCode() != HttpURLConnection.HTTP_NOT_FOUND)
        {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return in;
    }

    /**
     * Gives the body of a successful response, else null; getResponseCode() tells the status.
     */
    public InputStream openStream() throws IOException
    {
        connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect and 15 s between reads; past either, a SocketTimeoutException is thrown.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (headers != null)
        {
            for (String name : headers.stringPropertyNames())
            {
                connection.setRequestProperty(name, headers.getProperty(name));
            }
        }
        // getInputStream() throws for error statuses, so those give null and callers read the
        // status instead.
        return connection.getResponseCode() < 400 ? connection.getInputStream() : null;
    }

    /**
     * Only after openStream(); before it connection is null.
     */
    public int getResponseCode() throws IOException
    {
        return connection.getResponseCode();
    }

    /** The URL that answered, after redirects. */
    public String getFinalUrl()
    {
        return connection.getURL().toString();
    }

    public void close()
    {
        // Null when nothing was opened, so close() then does nothing.
        if (connection != null)
        {
            connection.disconnect();
        }
    }
}
