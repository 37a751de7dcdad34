package app.cache;

/**
 * Hears a seek dragged along a TimelineView's track, with the time (ms) under the finger; a cancel
 * gives back the time from before the seek.
 */
public abstract class SeekListener {
    public abstract void onSeekStart(long time);

    public abstract void onSeekMove(long time);

    public abstract void onSeekEnd(long time);

    /**
     * Receives the time from before the seek, not the time under the finger.
     */
    public abstract void onSeekCancel(long time);
}
