package app.cache;

import com.wxyz.radio.mgr.RadioSvc;

import java.util.List;

/**
 * The catalogue as the list pages read it: the groups of the chosen country, and the labels of
 * an entry.
 */
public class Catalog {
    public static List<Station> getGroups() {
        return RadioSvc.stationRepo.getGroups();
    }

    /**
     * The title, subtitle and detail of an entry: its title and the two lines of its info. Kind
     * "group" labels a group of several stations by its entries instead: how many, and their
     * titles; kind "name" keeps the group's own info.
     */
    public static String[] getLabels(Station station, String labelKind) {
        // A null info reads as empty, giving an empty subtitle and detail.
        String info = station.info == null ? "" : station.info;
        int nl = info.indexOf('\n');
        // Info "FM 99\nCity" gives subtitle "FM 99" and detail "City"; with no newline it is all
        // subtitle.
        String[] labels = {station.title, nl < 0 ? info : info.substring(0, nl), nl < 0 ? "" : info.substring(nl + 1)};
        // A group of one keeps its own labels.
        if ("group".equals(labelKind) && station.getCount() > 1) {
            StringBuilder names = new StringBuilder();
            for (Station s : station.entries) names.append(names.length() > 0 ? ", " : "").append(s.title);
            labels[1] = station.getCount() + " stations";
            labels[2] = names.toString();
        }
        return labels;
    }
}
