package app.cache;

/**
 * Told of the sleep timer's start, minute ticks, cancel and end.
 */
public interface SleepListener {
    void onCancelled(SleepTimer timer);

    void onStarted(SleepTimer timer, int minutes);

    /**
     * Called each minute while the timer runs, with the minutes still left.
     */
    void onTick(SleepTimer timer, int remainingMinutes);

    void onFinished(SleepTimer timer);
}
