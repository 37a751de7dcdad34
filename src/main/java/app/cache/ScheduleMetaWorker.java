/*
 * Builds a seven-day program schedule from a JSON feed whose location is the configured station
 * id. The first event's UTC offset sets one time zone for all days. Each day's events become
 * ScheduleEntry objects in minutes from midnight, then are shifted past midnight and clipped so
 * they do not overlap. The result fills the inherited schedules array, with schedule set to
 * today's weekday. Returns null on success and "err" on any exception.
 */
package app.cache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class ScheduleMetaWorker extends MetaWorker {
    public ScheduleMetaWorker() {
        super(ScheduleMetaWorker.class.toString());
    }

    @Override
    protected String fetchSchedule() {
        // The station id is used as the feed location.
        String url = super.getStationId();
        ScheduleFeed sfeed = new ScheduleFeed(url);
        Schedule currentschedules[] = new Schedule[7];

        try (InputStream in = sfeed.open()) {

            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(isr);

            JsonObject feed = JsonParsers.parseObject(br);

            JsonArray days = feed.getArray("schedule");

            // Only the first event of the first day sets the offset, in minutes, for example 600.
            int utcOffsetMin = Integer.parseInt(JsonParsers.getArrayPathString(days, new String[]{"0", "events", "0", "utcOffset"}));

            // For example, 600 gives 10 and 0, so the zone name is "GMT+10:00"; 570 gives 9 and
            // 30, so it is "GMT+9:30".
            int utcOffsH = utcOffsetMin / 60;
            int utcOffsM = utcOffsetMin % 60;

            String tzName = "GMT+" + utcOffsH + ":" + ((utcOffsM < 10 ? "0" + utcOffsM : "" + utcOffsM));
            TimeZone tz = TimeZone.getTimeZone(tzName);

            Calendar cal = new GregorianCalendar(tz);
            long origin = DateFormat.startOfDayOffset(cal);

            // All seven days share the same zone, offset and dayStart value and start with empty
            // entry lists.
            for (int k = 0; k < 7; k++) {
                currentschedules[k] = new Schedule(tz);
                currentschedules[k].utcOffset = utcOffsetMin;
                currentschedules[k].dayStart = cal
                        .getTimeInMillis() + origin;

                currentschedules[k].entries = new ArrayList<ScheduleEntry>();
            }

            for (int i = 0; i <= 6; i++) {
                List<ScheduleEntry> entries = currentschedules[i].entries;

                JsonArray events = days.getObject(i).getArray("events");

                for (int j = 0; j < events.size(); j++) {
                    JsonObject event = events.getObject(j);
                    String title = event.getString("name");
                    String desc = event.getString("description");
                    String startT = event.getString("startTime");
                    String endT = event.getString("endTime");

                    // Each time becomes minutes after midnight; for example, "...T06:30:00" gives
                    // 6 * 60 + 30 = 390.
                    int startM = parseClockMinutes(startT), endM = parseClockMinutes(endT);

                    // Name and description are joined with a newline into the entry's single text.
                    ScheduleEntry entry = new ScheduleEntry(startM, endM, title + "\n" + desc, tz);
                    entries.add(entry);
                }

                // Wrapping runs first so that overnight entries already end past 1440 when
                // clipping compares them.
                wrapAroundMidnight(entries);
                clipOverlaps(entries);

                currentschedules[i].dump(System.out);
            }

            schedules = currentschedules;
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so Sunday takes the first of the feed's days.
            int dow = cal.get(Calendar.DAY_OF_WEEK);
            this.schedule = currentschedules[dow - 1];

        } catch (Exception e) {
            e.printStackTrace();
            return "err";
        }
        return null;
    }

    /**
     * Walks entries in list order, keeping the last end seen. An entry that starts before it has
     * its start moved there and is removed if nothing is left. For example, after 60–120, an entry
     * 90–150 becomes 120–150, and 100–110 becomes 120–110 and is removed.
     */
    private void clipOverlaps(List<ScheduleEntry> entries) {
        int lastEnd = 0;
        Iterator<ScheduleEntry> i = entries.iterator();
        while (i.hasNext()) {
            ScheduleEntry e = i.next();
            if (e.start < lastEnd) {
                e.start = lastEnd;
                if (e.end > e.start) {
                    lastEnd = e.end;
                } else {
                    i.remove();
                }
            } else {
                lastEnd = e.end;
            }
        }
    }

    /**
     * Entries after the first one that crosses midnight get +1440 on any time before 12:00. For
     * example, 23:00–01:00 becomes 1380–1500, and a later 01:00 start becomes 1500. An entry that
     * starts before the one above it starts after midnight, so its start moves too.
     */
    private void wrapAroundMidnight(List<ScheduleEntry> entries) {
        int noon = 12 * 60;
        int lastStart = 0;
        boolean afterMidnight = false;

        for (int i1 = 0; i1 < entries.size(); i1++) {
            ScheduleEntry e = entries.get(i1);
            if (afterMidnight) {
                if (e.start < noon) {
                    e.start += 24 * 60;
                }
                if (e.end < noon) {
                    e.end += 24 * 60;
                }
            } else {
                // lastStart only moves forward until the crossing is found, so a start below it
                // marks the first entry after midnight.
                if (e.end < e.start || e.start < lastStart) {
                    if (e.start < lastStart)
                        e.start += 24 * 60;
                    e.end += 24 * 60;
                    afterMidnight = true;
                } else {
                    lastStart = e.start;
                }
            }
        }
    }

    /**
     * Takes the text between the first 'T' and the last colon, so "...T06:30:00" yields "06:30".
     * Without a 'T', indexOf gives -1 and the cut starts at 0.
     */
    private int parseClockMinutes(String param) {
        String timeStr = param.substring(param.indexOf('T') + 1, param.lastIndexOf(':'));
        int colon = timeStr.indexOf(':');
        String h = timeStr.substring(0, colon), m = timeStr.substring(colon + 1);
        int h1 = Integer.parseInt(h), m2 = Integer.parseInt(m);
        DebugLog.debug("TAGGGG", "param=" + param + " h=" + h1 + " m=" + m2);
        return h1 * 60 + m2;
    }

}
