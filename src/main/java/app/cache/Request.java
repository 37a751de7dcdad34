package app.cache;

import java.util.Properties;

/**
 * One stream of a station: its resolver type, URL or value, properties (headers and scraping
 * markers), and the metadata type and station id for now-playing lookups.
 */
public class Request
{
    private String type;
    private String url;
    private Properties properties;
    private String metaType;
    private String stationId;

    /**
     * Only properties gets a default; the other arguments are kept exactly as given, null
     * included.
     */
    public Request(String type, String url, Properties properties, String metaType, String stationId)
    {
        this.type = type;
        this.url = url;
        // Never null, so callers can read properties without checking; an absent set becomes an
        // empty one.
        this.properties = properties == null ? new Properties() : properties;
        this.metaType = metaType;
        this.stationId = stationId;
    }

    public String getType()
    {
        return type;
    }

    public String getUrl()
    {
        return url;
    }

    /** The value that the resolver type reads, which is the URL field. */
    public String getValue()
    {
        return url;
    }

    public Properties getProperties()
    {
        return properties;
    }

    public String getMetaType()
    {
        return metaType;
    }

    public String getStationId()
    {
        return stationId;
    }
}
