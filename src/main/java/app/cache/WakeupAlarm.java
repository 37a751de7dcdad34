/*
 * Describes one wake-up alarm: the time of day, the weekdays it fires on, the channel, volume and
 * recording options, and the next firing time derived from them. updateWakeupTime disables the
 * alarm when no weekday is selected; otherwise it computes the next matching day and time, with -1
 * meaning none. toRecord and fromRecord turn the fields into keyed data record entries and back,
 * and copy gives the duplicate its own weekday array.
 */
package app.cache;

import java.util.Calendar;

public class WakeupAlarm implements Cloneable, Persistable
{
    private static final String TAG = "eme";

    public boolean enabled= true;
    /**
     * Epoch milliseconds of the next firing, or -1 when the alarm is disabled or no day matched.
     */
    public long wakeupTime= -1;
    public String channelId=null;
    public TrackList alarmSound;
    public int streamIndex= -1;

    public int hour= 0;  // wake time
    public int minute= 0; // wake time
    public int volume= 100;
    public int volumeOverride= -1;
    public int duration= 5;
    public boolean record= false;
    /**
     * Index 0 is Monday through index 6 for Sunday, as isDayEnabled maps them.
     */
    public boolean[] daysOfWeek= { true, true, true,true,true,true,true };

    @Override
    public Object clone() { return copy(); }

    public void updateWakeupTime()
    {
        // This only ever clears enabled. With every day off it becomes false, and it stays false
        // after days are switched back on until it is set elsewhere.
        if (enabled) // if one day of week enabled
        {
            enabled= false;
            for (boolean b : daysOfWeek)
                if (b)
                {
                    enabled= true;
                    break;
                }
        }

        if (enabled)
            wakeupTime = computeNextWakeup();
        else
            wakeupTime= -1;
    }

    /**
     * Computes the next wake up time for an alarm
     * @return the wake up time in milliseconds from epoch
     */
    private long computeNextWakeup()
    {
        Calendar currentCal= Calendar.getInstance();
        Calendar nextWakeCal= Calendar.getInstance();

        nextWakeCal.set(Calendar.HOUR_OF_DAY, this.hour);
        nextWakeCal.set(Calendar.MINUTE, this.minute);
        nextWakeCal.set(Calendar.SECOND, 0);

        int hour= currentCal.get(Calendar.HOUR_OF_DAY);
        int min= currentCal.get(Calendar.MINUTE);

        // An alarm set for the current minute counts as passed and moves to the next day.
        if (nextWakeCal.before(currentCal) || (hour == this.hour && min == this.minute))
            nextWakeCal.add(Calendar.DAY_OF_MONTH, 1);

        // Seven candidate days cover a whole week, so -1 results only when no day is enabled. For
        // example, with 07:30 on weekdays and the time now Friday 08:00, today has passed,
        // Saturday and Sunday are off, and Monday 07:30 is returned.
        for (int i= 0; i < 7; i++)
        {
            int dayOfWeek= nextWakeCal.get(nextWakeCal.DAY_OF_WEEK); // SUNDAY = 1
            if (isDayEnabled(dayOfWeek))
                return nextWakeCal.getTimeInMillis();
            nextWakeCal.add(Calendar.DAY_OF_MONTH, 1);
        }

        // fail
        return -1;
    }

    /**
     * Tests if the given day of week is enabled for the wake up time
     * @param dayOfWeek day of week as a Calendar constant
     * @return true if the day is enabled
     */
    private boolean isDayEnabled(int dayOfWeek)
    {
        // Calendar numbers Sunday as 1, while daysOfWeek starts at Monday, so Sunday maps to the
        // last slot.
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return this.daysOfWeek[6];
            case Calendar.MONDAY:
                return this.daysOfWeek[0];
            case Calendar.TUESDAY:
                return this.daysOfWeek[1];
            case Calendar.WEDNESDAY:
                return this.daysOfWeek[2];
            case Calendar.THURSDAY:
                return this.daysOfWeek[3];
            case Calendar.FRIDAY:
                return this.daysOfWeek[4];
            case Calendar.SATURDAY:
                return this.daysOfWeek[5];
            default:
                return false;
        }
    }

    @Override
    public DataNode toRecord()
    {
        DebugLog.d(TAG, "serializing: chnId: " + channelId + " hr=" + hour + " min=" + minute);

        DataRecord rec= new DataRecord();
        rec.putBoolean("enabled", enabled);
        rec.putString("chnId", channelId);
        rec.putInt("hour", hour);
        rec.putInt("minute", minute);

        rec.putInt("volume", volume);
        rec.putInt("vol", volumeOverride);
        rec.putInt("duration", duration);

        rec.putInt("prefStreamIdx", streamIndex);
        rec.putBoolean("record", record);
        rec.putLong("wakeupTime", wakeupTime);

        StringBuffer sb= new StringBuffer();
        // Stores one character per day in array order, so weekdays only becomes "yyyyynn".
        for (boolean v : daysOfWeek) sb.append(v ? "y" : "n");
        rec.putString("dayOfWeek", sb.toString());

        return rec;
    }

    @Override
    public void fromRecord(DataNode erec) throws DataException
    {
        DataRecord rec= (DataRecord)erec;
        // Missing keys fall back to the field defaults, except enabled, which reads as false here
        // although a new alarm starts true.
        this.enabled= rec.getBoolean("enabled", false);
        this.channelId= rec.getString("chnId");
        this.hour= rec.getInt("hour", 0);
        this.minute= rec.getInt("minute", 0);

        this.volume= rec.getInt("volume", 100);
        this.volumeOverride= rec.getInt("vol", -1);
        this.duration= rec.getInt("duration", 5);

        this.streamIndex= rec.getInt("prefStreamIdx", -1);
        this.record= rec.getBoolean("record", false);
        this.wakeupTime= rec.getLong("wakeupTime", -1L);

        String v= rec.getString("dayOfWeek");
        // The day string is read by position and needs at least seven characters, or charAt throws
        // StringIndexOutOfBoundsException; any character other than 'y' means off.
        this.daysOfWeek= new boolean[7];

        for (int i=0; i < daysOfWeek.length; i++)
            daysOfWeek[i]= v.charAt(i) == 'y';

        DebugLog.d(TAG, "deserializing: chnId: " + channelId + " hr=" + hour + " min=" + minute);
    }

    public WakeupAlarm copy()
    {
        try
        {
            // super.clone copies fields shallowly, so the day array is cloned to keep edits on the
            // copy from changing this alarm; alarmSound stays shared.
            WakeupAlarm w= (WakeupAlarm)super.clone();
            w.daysOfWeek= this.daysOfWeek.clone();
            return w;
        }
        catch (CloneNotSupportedException e)
        {
            // Not reached in practice, since the class implements Cloneable; the wrap only
            // satisfies the checked exception.
            throw new RuntimeException(e);
        }
    }

}
