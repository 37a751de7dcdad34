package app.cache;

/**
 * A box in whole pixels.
 */
public class Bounds {
    public int left, top, right, bottom;

    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }
}
