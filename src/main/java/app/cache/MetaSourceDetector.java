/*
 * Maps a metadata type code and a stream address to a MediaSource that holds a normalised type and
 * the address or id to query for track metadata. sc/shoutcast keeps only protocol, host and port.
 * ic2/icecast2 also keeps the path. ra/radioactive builds a lookup URL from the mount path. ra2
 * takes a callsign from the path. tw_hn/hinet takes the id query parameter. Any other type gives
 * null. detectRa2Meta separately recognises rastream addresses and reports them as ra2 together
 * with their callsign.
 */
package app.cache;

import java.net.URL;

public class MetaSourceDetector
{
    private static final String TAG = "eqc";
    
    public MetaSourceDetector() {}

    public static MediaSource parseStreamInfo(String type, String address)
    {
        MediaSource source = new MediaSource();
        URL url;
        try
        {
            // A malformed address leaves url null. Each branch then decides whether it can still
            // produce a result; only the hinet branch can without a URL.
            url = new URL(address);
        }
        catch (Exception e)
        {
            url = null;
        }
        if ((type.equals("sc")) || (type.equals("shoutcast")))
        {
            if (url == null)
            {
                return null;
            }
            int port = url.getPort();
            StringBuilder builder = new StringBuilder();
            builder.append(url.getProtocol());
            builder.append("://");
            builder.append(url.getHost());
            String portPart;
            if (port != -1)
            {
                portPart = ":" + port;
            }
            else
            {
                portPart = "";
            }
            builder.append(portPart);
            source.type = "shoutcast";
            source.url = builder.toString();
            return source;
        }
        // The ic2/icecast2 case falls past all these nested checks and is handled after them.
        if ((!type.equals("ic2")) && (!type.equals("icecast2")))
        {
            if ((!type.equals("ra")) && (!type.equals("radioactive")))
            {
                if (type.equals("ra2"))
                {
                    if (url == null)
                    {
                        return null;
                    }
                    // The callsign is null when the path is empty or just "/", so the result can
                    // hold a null url.
                    String callsign = extractRaCallsign(address);
                    source.type = "ra2";
                    source.url = callsign;
                    return source;
                }
                if ((!type.equals("tw_hn")) && (!type.equals("hinet")))
                {
                    return null;
                }
                source.type = "tw_hinet";
                if (url != null)
                {
                    if (url.getQuery() == null)
                    {
                        return null;
                    }
                    // For example, the query a=1&id=xyz gives xyz. If no parameter starts with
                    // id=, the result is null.
                    for (String param : url.getQuery().split("&"))
                    {
                        if (param.startsWith("id="))
                        {
                            source.url = param.substring(3);
                            return source;
                        }
                    }
                    return null;
                }
                // When the address does not parse as a URL, the raw address itself is used as the
                // id.
                source.url = address;
                return source;
            }
            if (url == null)
            {
                return null;
            }
            String path = url.getPath();
            String mount = path;
            // The leading slash is dropped. For example, /live gives live, and an empty path stays
            // empty.
            if (path.length() > 0)
            {
                mount = path.substring(1);
            }
            source.type = "radioactive";
            source.url = "http://meta.radioactive.sg/index.php?m=" + mount;
            return source;
        }
        if (url == null) {
            return null;
        }
        int port = url.getPort();
        StringBuilder builder = new StringBuilder();
        builder.append(url.getProtocol());
        builder.append("://");
        builder.append(url.getHost());
        String portPart = "";
        if (port != -1)
        {
            portPart = ":" + port;
        }
        builder.append(portPart);
        builder.append(url.getPath());
        source.type = "icecast2";
        source.url = builder.toString();
        return source;
    }
    
    public static String[] detectRa2Meta(String address)
    {
        if (address.contains("rastream.com"))
        {
            String callsign = extractRaCallsign(address);
            Log2.error(TAG, "detectMetaSrc: ra2 " + callsign);
            return new String[] { "ra2", callsign };
        }
        return null;
    }
    
    private static String extractRaCallsign(String address)
    {
        try
        {
            String path = new URL(address).getPath();
            if ((path != null) && (path.length() > 1))
            {
                String name = path.substring(1);
                int dot = name.indexOf('.');
                if (dot != -1) {
                    name = name.substring(0, dot);
                }
                return name;
            }
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
