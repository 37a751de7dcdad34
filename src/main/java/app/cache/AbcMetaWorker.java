/*
 * Reads the current track for one station from a remote JSON endpoint and copies artist, title and
 * cover URL into the NowPlaying passed in. The station id from the base MetaWorker goes into the
 * URL. The "recording" object is taken from "now", or from "next" when "now" is absent or not an
 * object. Returns null on success, and "Failed" when there is no recording or when reading or
 * parsing throws.
 */
package app.cache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AbcMetaWorker extends MetaWorker {
    public AbcMetaWorker() {
        super(AbcMetaWorker.class.toString());
    }

    @Override
    protected String fetchNowPlaying(String aMetaType, String aStationId, NowPlaying aInto) {
        // The id comes from the base class configuration; the aStationId parameter is not read
        // here.
        String stationId = super.getStationId();
        String url = "https://music.abcradio.net.au/api/v1/plays/ZZXX/now.json";

        // Every "ZZXX" in the template is replaced by the id exactly as given, with no URL
        // encoding.
        url = url.replace("ZZXX", stationId);

        connection = super.openConnection(url, false);

        BufferedReader isr = null;
        try {
            InputStream in = connection.getInputStream();
            isr = new BufferedReader(new InputStreamReader(in));

            try {
                JsonObject info = (JsonObject) JsonParsers.parse(isr);

                JsonValue nowOrNext = info.get("now");

                // A missing "now", or one that is not an object such as a JSON null, makes the
                // lookup fall back to "next".
                if (nowOrNext == null || !(nowOrNext instanceof JsonObject)) {
                    nowOrNext = info.get("next");
                }

                JsonObject recVal = null;

                if (nowOrNext != null && nowOrNext instanceof JsonObject) {
                    recVal = ((JsonObject) nowOrNext).getObject("recording");
                }

                if (recVal != null) {
                    String trackName = recVal.getString("title");
                    JsonArray artists = recVal.getArray("artists");

                    // Stays empty when "artists" is missing or empty; otherwise only the first
                    // artist's name is used.
                    String artistName = "";
                    if (artists != null && artists.size() > 0) {
                        artistName = artists.getObject(0)
                                .getString("name");
                    }

                    aInto.artist = artistName;
                    aInto.title = trackName;

                    // Cover art has its own try, so a malformed releases or artwork structure is
                    // only printed. The artist and title set above are kept and the method still
                    // returns null.
                    try {
                        JsonArray releases = recVal
                                .getArray("releases");
                        if (releases != null && releases.size() > 0) {
                            JsonObject rls = releases
                                    .getObject(0);
                            JsonArray artwork = rls
                                    .getArray("artwork");
                            if (artwork != null && artwork.size() > 0) {
                                JsonObject art = artwork
                                        .getObject(0);
                                // Set only when the first release has at least one artwork entry;
                                // otherwise coverUrl keeps its previous value.
                                aInto.coverUrl = art
                                        .getString("url");

                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    return "Failed";
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                return "Failed";
            }

        } catch (IOException ex1) {
            ex1.printStackTrace();
            return "Failed";
        } finally {
            // Runs on every path, including the early "Failed" returns; an error while closing is
            // ignored.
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
