/*
 * Turns a KBS channel code into a live stream URL. The code's five-character prefix picks one of
 * three lookups. Each lookup drops that prefix and puts the rest into its URL template at XXYYZZ.
 * The two API lookups read one field from a JSON reply. The web lookup scrapes two quoted values
 * from the player page and joins them. A null URL from any lookup throws "not found", and an
 * unknown prefix throws "M1".
 */
package app.cache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class KbsResolver implements Resolver
{
    private String channelCode;

    @Override
    public Object call() throws Exception {
        return resolve();
    }

    public KbsResolver(String channelCode)
    {
        this.channelCode = channelCode;
    }
    
    public Result resolve()
    throws Exception
    {
        String streamUrl;
        // Each accepted prefix (kweb_, kapi_, iapi_) is exactly five characters long, which is why
        // the fetch methods call substring(5). For example, kapi_21 sends the code 21.
        if (channelCode.startsWith("kweb_")) {
            streamUrl = fetchKwebUrl(channelCode);
        } else if (channelCode.startsWith("kapi_")) {
            streamUrl = fetchKapiUrl(channelCode);
        } else {
            if (!channelCode.startsWith("iapi_")) {
                throw new Exception("M1");
            }
            streamUrl = fetchIapiUrl(channelCode);
        }
        if (streamUrl == null) {
            throw new Exception("not found");
        }
        return new UrlResult(new String[] { streamUrl }, -1L);
    }
    
    private String fetchIapiUrl(String channelId)
        throws Exception
    {
        // For example, iapi_3 puts ch_id=3 into the playlist query.
        String url = "http://world.kbs.co.kr/ipod/radio/getAudioPlaylist.php?onair=true&ch_id=XXYYZZ&lang=e&os=android&version=1.0.3&utc=+08:00".replace("XXYYZZ", channelId.substring(5));
        InputStream inputStream = new HttpFetcher(url, FetchHeaders.apiHeaders()).open();
        if (inputStream == null) {
            throw new Exception("IA1");
        }
        InputStreamReader reader = new InputStreamReader(inputStream);
        new BufferedReader(reader);
        try {
            // A missing playurl field can come back null, and resolve then turns that into "not
            // found".
            return ((JsonObject) JsonParsers.parse(reader)).getString("playurl");
        } finally {
            reader.close();
        }
    }
    
    private String fetchKapiUrl(String channelId)
        throws Exception
    {
        String url = "http://kongapi.kbs.co.kr/api/kp_cms/live_stream?device_type=android_pad&welcome=1_1980_3_7_0_2&beta=0&is_bora=N&channel_code=XXYYZZ".replace("XXYYZZ", channelId.substring(5));
        InputStream inputStream = new HttpFetcher(url, FetchHeaders.apiHeaders()).open();
        if (inputStream == null) {
            throw new Exception("KA1");
        }
        InputStreamReader reader = new InputStreamReader(inputStream);
        new BufferedReader(reader);
        try {
            // The live_stream reply's real_service_url field is the stream address. A null here
            // also ends in "not found".
            return ((JsonObject) JsonParsers.parse(reader)).getString("real_service_url");
        } finally {
            reader.close();
        }
    }
    
    private String fetchKwebUrl(String channelId)
        throws Exception
    {
        String url = "http://www.kbs.co.kr/player/player_playlist.php?ch=XXYYZZ".replace("XXYYZZ", channelId.substring(5));
        InputStream inputStream = new HttpFetcher(url, FetchHeaders.webHeaders()).open();
        if (inputStream == null) {
            throw new Exception("KW1");
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        try {
            // Both searches read from the same reader, so the movieListVstream search continues
            // from the point where the movieListHost search stopped.
            String hostLine = StringUtil.findLine(reader, "movieListHost");
            if (hostLine == null) {
                throw new Exception("KW2");
            }
            int hostQuote = hostLine.indexOf("\"");
            int hostStart = hostQuote + 1;
            int hostEnd = hostLine.indexOf("\"", hostStart);
            if ((hostQuote == -1) || (hostEnd == -1)) {
                throw new Exception("KW3");
            }
            String host = hostLine.substring(hostStart, hostEnd);
            String streamLine = StringUtil.findLine(reader, "movieListVstream");
            if (streamLine == null) {
                throw new Exception("KW4");
            }
            int streamQuote = streamLine.indexOf("\"");
            int streamStart = streamQuote + 1;
            int streamEnd = streamLine.indexOf("\"", streamStart);
            if ((streamQuote == -1) || (streamEnd == -1)) {
                throw new Exception("KW5");
            }
            return host + streamLine.substring(streamStart, streamEnd);
        } finally {
            reader.close();
        }
    }
}
