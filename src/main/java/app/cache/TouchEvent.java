package app.cache;

/**
 * A touch as a StateTouchView hands it to its machine: what happened, where (pixels) and when (ms),
 * and where and when the movement it ends began (-1 when there is no earlier point).
 */
public class TouchEvent {
    public enum TouchAction { NONE, TOUCH, MOVE_START, MOVE_CONTINUE, LIFT, LIFT_TAP, LIFT_FLING }

    /** The machine's answer to the start of a gesture. */
    public enum TouchResult { ACCEPT, DISCARD }

    public TouchAction action = TouchAction.NONE;
    public int x, y;
    public long time;
    /**
     * -1 until set directly: set and setPosition leave the down point alone, so it keeps whatever
     * was stored last.
     */
    public int downX = -1, downY = -1;
    public long downTime = -1;

    public void set(TouchAction action, int x, int y, long time) {
        this.action = action;
        setPosition(x, y, time);
    }

    public void setPosition(int x, int y, long time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }

    /**
     * Copies every field, the down point too, so the copy needs nothing else.
     */
    public void copyFrom(TouchEvent other) {
        action = other.action;
        x = other.x;
        y = other.y;
        time = other.time;
        downX = other.downX;
        downY = other.downY;
        downTime = other.downTime;
    }
}
