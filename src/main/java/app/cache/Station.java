package app.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of a list page: a station, a group of stations (its entries) or a recording.
 */
public class Station {
    public String id;
    public String title;
    /** Subtitle, then a newline and the detail text. */
    public String info;
    public String iconUrl;
    /** The stations of a group; empty for a single station. */
    public List<Station> entries = new ArrayList<Station>();

    /** How many stations the entry stands for. */
    public int getCount() {
        // A single station counts 1 and a group of 3 counts 3. An empty group also counts 1, just
        // like a single station.
        return entries.isEmpty() ? 1 : entries.size();
    }
}
