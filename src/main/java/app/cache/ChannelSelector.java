package app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The station catalogue of the chosen country, and the channel data it is loaded from. Each
 * country's catalogue ships as assets/catalog/<country>.json (read by DataParser): a record with
 * its version, then a record per group ("group": true) and per station (its stream "type" and
 * "url", "meta" and "metaId" for its now-playing lookups, "in" naming its group). When the file
 * cache holds a newer copy (<country>/catalog-<version>), that copy is read instead. The groups
 * page lists the groups and the stations that are in none; the channels page every station.
 */
public class ChannelSelector {
    private static final String HOME = "tw";
    private static final String NAME = "catalog";
    private static final String TAG = NAME;

    private final Context context;
    private final CacheStore cache;
    private final FetchApi fetcher;
    private final SharedPreferences prefs;
    private String country;
    private String version = "", origin = "";
    private final List<Station> groups = new ArrayList<Station>();
    private final List<Station> stations = new ArrayList<Station>();
    private Station openGroup;

    public ChannelSelector(Context context, CacheStore cache) {
        this.context = context;
        this.cache = cache;
        fetcher = new ResourceFetcher(cache);
        prefs = context.getSharedPreferences("radio", Context.MODE_PRIVATE);
        // The country survives restarts in the "radio" preferences; HOME applies until one is
        // chosen.
        country = prefs.getString("country", HOME);
        load();
    }

    public String getHomeCountry() {
        return HOME;
    }

    public String getCountry() {
        return country;
    }

    /** Loads that country's catalogue; the pages load their lists again (Updates.RELOAD). */
    public void setCountry(String country) {
        this.country = country;
        // Stored before loading, so the choice holds even if that catalogue fails to load.
        prefs.edit().putString("country", country).apply();
        load();
        // Sent after load so the pages read the new lists.
        Services.getInstance().getPlayback().send(Updates.RELOAD);
    }

    /** The stations whose title or info holds the word, any case; all of them for "". */
    public List<Station> findStations(String word) {
        // Locale.ROOT keeps case folding the same on every device; a Turkish locale would lower
        // "I" to a dotless i.
        String w = word.toLowerCase(Locale.ROOT);
        List<Station> found = new ArrayList<Station>();
        for (Station s : stations) {
            if (s.title.toLowerCase(Locale.ROOT).contains(w) || s.info.toLowerCase(Locale.ROOT).contains(w)) found.add(s);
        }
        return found;
    }

    /** The groups and the stations in no group; the entries of the group opened instead. */
    List<Station> getGroups() {
        // The live list, not a copy; moveGroup reorders it in place.
        return openGroup != null ? openGroup.entries : groups;
    }

    void openGroup(Station group) {
        openGroup = group;
    }

    /** Closes the group opened; false when none was. */
    boolean closeGroup() {
        boolean open = openGroup != null;
        openGroup = null;
        return open;
    }

    void moveGroup(int from, int to) {
        List<Station> list = getGroups();
        // The item is removed before it is added, so to counts without it: moving 0 to 2 in
        // [a,b,c] gives [b,c,a].
        list.add(to, list.remove(from));
    }

    /**
     * Moves the station shown at oldPos (under the filter word) to where the one shown at newPos
     * is: after it when moving down, before it when moving up.
     */
    void moveStation(Station station, String word, int oldPos, int newPos) {
        // newPos indexes the filtered list, so the target is found before station leaves the full
        // list.
        Station target = findStations(word).get(newPos);
        stations.remove(station);
        // The target's index is taken after removal: moving a from 0 to 2 in [a,b,c,d] puts it
        // after c, giving [b,c,a,d].
        stations.add(stations.indexOf(target) + (newPos > oldPos ? 1 : 0), station);
    }

    /** The countries that have a catalogue. */
    public List<String> getCountries() {
        List<String> countries = new ArrayList<String>();
        try {
            // A failure to list is logged and gives an empty or partial list.
            for (String name : context.getAssets().list(NAME)) countries.add(name.replace(".json", ""));
        } catch (Exception e) {
            AppLog.e(TAG, "no catalogues: " + e);
        }
        return countries;
    }

    /** What was loaded, and from where. */
    public String getStatus() {
        return country + ": " + stations.size() + " stations, " + groups.size() + " groups, version "
                + version + " (" + origin + ")";
    }

    /** Drops the cached copies of the country's catalogue and loads the bundled one again. */
    public void reset() {
        // listFiles gives null when the country has no folder yet; only its "catalog-" files are
        // deleted, others stay.
        File[] copies = new File(cache.getCacheDir(), country).listFiles();
        if (copies != null) {
            for (File f : copies) {
                if (f.getName().startsWith(NAME + "-")) f.delete();
            }
        }
        load();
        Services.getInstance().getPlayback().send(Updates.CHANNELS);
        Services.getInstance().getPlayback().send(Updates.GROUPS);
    }

    private void load() {
        // Everything is cleared first, so a failed load leaves empty lists rather than the
        // previous country's.
        openGroup = null;
        groups.clear();
        stations.clear();
        try {
            DataList list = parse(context.getAssets().open(NAME + "/" + country + ".json"));
            // The first record holds the version; read starts at index 1.
            version = ((DataRecord) list.get(0)).getString("version");
            origin = "bundled";
            FetchResult local = fetcher.fetchLocal(country, NAME);
            // Versions compare as strings, character by character; the cached copy wins only when
            // its version sorts after the bundled one.
            if (local instanceof CachedFile && ((CachedFile) local).getVersion().compareTo(version) > 0) {
                version = ((CachedFile) local).getVersion();
                origin = "cache";
                // The path is rebuilt from the cached version just read:
                // <country>/catalog-<version>.
                list = parse(new FileInputStream(new File(cache.getCacheDir(), country + "/" + NAME + "-" + version)));
            }
            read(list);
        } catch (Exception e) {
            AppLog.e(TAG, country + ": " + e);
        }
    }

    private static DataList parse(InputStream in) throws Exception {
        try {
            return (DataList) DataParser.parse(in);
        } finally {
            // Closes the stream whether or not parsing succeeds.
            in.close();
        }
    }

    private void read(DataList list) {
        Map<String, Recording> byId = new HashMap<String, Recording>();
        // Index 0 is the version record.
        for (int i = 1; i < list.size(); i++) {
            DataRecord r = (DataRecord) list.get(i);
            Recording rec = new Recording();
            rec.id = r.getString("id");
            rec.title = r.getString("title");
            rec.info = r.getString("info");
            byId.put(rec.id, rec);
            // A group is found only if its record came earlier in the file; an "in" naming a later
            // or unknown id leaves the station top-level.
            Recording group = byId.get(r.getString("in"));
            if (r.getBoolean("group", false)) {
                // A group starts with no streams and gains one for each station that names it.
                rec.tracks = new TrackList(Collections.<Request>emptyList());
                groups.add(rec);
            } else {
                String meta = r.getString("meta");
                // A missing meta becomes "" while a missing metaId stays null.
                Request stream = new Request(r.getString("type"), r.getString("url"), null, meta == null ? "" : meta,
                        r.getString("metaId"));
                rec.tracks = new TrackList(Arrays.asList(stream));
                stations.add(rec);
                if (group == null) {
                    // Stations in no group are listed among the groups; every station is in
                    // stations either way.
                    groups.add(rec);
                } else {
                    // A group plays its entries' streams, the first one first.
                    group.entries.add(rec);
                    List<Request> all = new ArrayList<Request>();
                    // The group's TrackList is rebuilt with its old streams, then the new one.
                    for (int t = 0; t < group.tracks.trackCount(); t++) all.add(group.tracks.getTrack(t));
                    all.add(stream);
                    group.tracks = new TrackList(all);
                }
            }
        }
    }
}
