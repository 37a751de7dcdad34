/*
 * Reads a station's on-air feed as JSON and fills NowPlaying with artist, title and cover art
 * found under on_air.now_playing.audio. Each field is looked up by a five-key path whose last key
 * is either "value" or the "generic" flag. A generic title leaves NowPlaying untouched, and a
 * generic cover clears only the cover URL. Returns null on success and "Failed" when reading or
 * parsing throws.
 */
package app.cache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArnMetaWorker extends MetaWorker {
    private static final String TAG = "ekh";

    public ArnMetaWorker() {
        super(ArnMetaWorker.class.toString());
    }

    @Override
    protected String fetchNowPlaying(String aMetaType, String aStationId, NowPlaying aInto) {
        String url = "http://media.arn.com.au/XML-JSON.aspx?feedUrl=xml/ZZXX";
        String stationId = super.getStationId();
        url = url.replace("ZZXX", stationId);

        connection = super.openConnection(url, false);

        BufferedReader isr = null;
        try {
            InputStream in = connection.getInputStream();
            isr = new BufferedReader(new InputStreamReader(in));
            JsonObject info;

            try {
                info = JsonParsers.parseObject(isr);

                // One array is reused and only its last one or two keys change between lookups, so
                // each lookup depends on the assignments before it. For example, path[3] is still
                // "title" when the "generic" title flag is read.
                String path[] = new String[5];
                path[0] = "on_air";
                path[1] = "now_playing";
                path[2] = "audio";
                path[3] = "artist";
                path[4] = "value";

                String artist = JsonParsers.getPathString(info, path);
                path[3] = "title";
                path[4] = "value";
                String title = JsonParsers.getPathString(info, path);

                path[4] = "generic";
                String titlegeneric = JsonParsers.getPathString(info, path);

                path[3] = "coverart";
                path[4] = "value";
                String coverArt = JsonParsers.getPathString(info, path);

                path[4] = "generic";
                String coverGeneric = JsonParsers.getPathString(info, path);

                // The check ignores case, so "TRUE" also counts; the cover is dropped while artist
                // and title can still be set.
                if (coverGeneric.equalsIgnoreCase("true")) {
                    coverArt = null;
                }

                // When the title is flagged generic, none of the three fields are written, so
                // aInto keeps whatever it held before.
                if (!titlegeneric.equalsIgnoreCase("true")) {
                    aInto.artist = artist;
                    aInto.title = title;
                    aInto.coverUrl = coverArt;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                return "Failed";
            }

        } catch (Exception ex1) {
            ex1.printStackTrace();
            return "Failed";
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ex1) {
                }
            }
        }

        return null;
    }
}
