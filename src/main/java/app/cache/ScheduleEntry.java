package app.cache;

import java.util.TimeZone;

/**
 * A programme: start and end in minutes from its day's start, and its title and description.
 */
public class ScheduleEntry {
    public int start;
    public int end;
    public final String text;

    public ScheduleEntry(int start, int end, String text, TimeZone timeZone) {
        this.start = start;
        this.end = end;
        this.text = text;
    }

    public boolean isSame(ScheduleEntry other) {
        // Compares times and text only; text must not be null.
        return other != null && start == other.start && end == other.end && text.equals(other.text);
    }

    @Override
    public String toString() {
        // Newlines are flattened so each entry stays on one dump line, e.g. "360-420 News".
        return start + "-" + end + " " + text.replace('\n', ' ');
    }
}
