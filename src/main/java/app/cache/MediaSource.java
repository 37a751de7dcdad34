package app.cache;

import java.util.Properties;

/**
 * A media address with its source type and the headers to fetch it with.
 */
public class MediaSource
{
    public String type;
    public String url;
    /**
     * One property per request header, from name to value.
     */
    public Properties headers;
}
