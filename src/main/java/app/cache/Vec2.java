package app.cache;

/**
 * A point in pixels.
 */
public class Vec2 {
    public float x, y;

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
