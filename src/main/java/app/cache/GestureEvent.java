package app.cache;

/**
 * A down, move or up as a GestureStateView hands it to its machine: position in pixels (as floats)
 * and time in ms. A Panel passes it on to the child under the finger in the child's coordinates.
 */
public class GestureEvent {
    public enum GestureAction { DOWN, MOVE, UP }

    public GestureAction action;
    public float x, y;
    public long time;

    /**
     * Overwrites every field, so one event object can carry each down, move and up in turn.
     */
    public void set(GestureAction action, float x, float y, long time) {
        this.action = action;
        this.x = x;
        this.y = y;
        this.time = time;
    }
}
