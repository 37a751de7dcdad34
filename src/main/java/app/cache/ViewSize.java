package app.cache;

/**
 * Width and height in pixels of something drawn.
 */
public class ViewSize {
    public int width, height;

    public ViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The third value, a text baseline (Label passes the font's ascent), is not kept: nothing reads it. */
    public ViewSize(int width, int height, int baseline) {
        this(width, height);
    }

    /**
     * Copies the two numbers, so changing one size later leaves the other alone.
     */
    public ViewSize(ViewSize other) {
        this(other.width, other.height);
    }

    @Override
    public String toString() {
        // Prints as, for example, 320x48.
        return width + "x" + height;
    }
}
