package app.cache;

/**
 * Width and height in pixels of something drawn, with the baseline of its text (0 when none).
 */
public class ViewSize {
    public int width, height;
    public int baseline;

    public ViewSize(int width, int height) {
        this(width, height, 0);
    }

    public ViewSize(int width, int height, int baseline) {
        this.width = width;
        this.height = height;
        this.baseline = baseline;
    }

    public ViewSize(ViewSize other) {
        this(other.width, other.height, other.baseline);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
