/*
 * Stores a value with its unit and converts it to pixels only when asked, against a DisplaySpec's
 * density.
 */
package app.cache;

/**
 * A length in pixels (unit 0) or in density-independent units (unit 1).
 */
public class Length {
    static final int PX = 0, DP = 1;

    private int value, unit;

    public Length(int pixels) {
        this(pixels, PX);
    }

    public Length(int value, int unit) {
        this.value = value;
        this.unit = unit;
    }

    public void set(Length other) {
        value = other.value;
        unit = other.unit;
    }

    public int toPixels(DisplaySpec disp) {
        return toPixels(value, unit, disp);
    }

    static int toPixels(int value, int unit, DisplaySpec disp) {
        // Dp values are scaled by density and rounded to the nearest pixel, so 48 dp at density
        // 1.5 gives 72 px, while pixel values pass through unchanged.
        return unit == DP ? Math.round(value * disp.density) : value;
    }
}
