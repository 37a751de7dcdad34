package app.cache;

/**
 * The sleep timer: set in minutes, cancelled, or set through its dialog.
 */
public interface SleepControl {
    void showDialog();

    void addListener(SleepListener listener);

    void removeListener(SleepListener listener);

    long getEndTime();

    int getRemainingMinutes();

    void start(int minutes);

    /**
     * Stops a running timer; listeners hear about it through onCancelled.
     */
    void cancel();
}
