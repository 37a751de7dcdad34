package app.cache;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as the lists show them, and the start of a calendar's day.
 */
public class DateFormat {
    public static String formatDate(long time) {
        // A new formatter each call, since SimpleDateFormat is not thread-safe; Locale.US keeps
        // the digits Western.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date(time));
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(time));
    }

    /** What to add to cal's time to reach midnight of its day, in its time zone (0 or less). */
    public static long startOfDayOffset(Calendar cal) {
        // At 13:05:30.250 this gives -47,130,250.
        return -(cal.get(Calendar.HOUR_OF_DAY) * 3600000L + cal.get(Calendar.MINUTE) * 60000L
                + cal.get(Calendar.SECOND) * 1000L + cal.get(Calendar.MILLISECOND));
    }
}
