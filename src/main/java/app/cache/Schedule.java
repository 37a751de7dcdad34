package app.cache;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * One day of a station's programmes; entry times are minutes from dayStart and may run past
 * 24:00 for programmes after midnight.
 */
public class Schedule {
    public final TimeZone timeZone;
    /** Minutes east of UTC. */
    public int utcOffset;
    public long dayStart;
    public List<ScheduleEntry> entries = new ArrayList<ScheduleEntry>();

    public Schedule(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    /** The entry on air at time (ms), or null. */
    public ScheduleEntry entryAt(long time) {
        // Integer division truncates toward zero, so 90 s after dayStart is minute 1, and 30 s
        // before it is minute 0.
        long minute = (time - dayStart) / 60000;
        for (ScheduleEntry e : entries) {
            // End is exclusive: a programme 60-120 is not on air at minute 120. Where entries
            // overlap, the first one wins.
            if (e.start <= minute && minute < e.end)
                return e;
        }
        return null;
    }

    public void dump(PrintStream out) {
        out.println("Schedule " + timeZone.getID() + " from " + dayStart);
        for (ScheduleEntry e : entries)
            out.println("  " + e);
    }
}
