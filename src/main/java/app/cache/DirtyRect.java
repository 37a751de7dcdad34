package app.cache;

/**
 * A rectangle of a view, such as an area to redraw or the four sides of a padding, in pixels
 * (unit 0) or density-independent units (unit 1).
 */
public class DirtyRect {
    public int left, top, right, bottom;
    /**
     * 0 for pixels, 1 for density-independent units; setScaled always leaves Length.PX.
     */
    public int unit;

    public DirtyRect() {
    }

    public DirtyRect(int left, int top, int right, int bottom, int unit) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.unit = unit;
    }

    /** Takes the sides of src in pixels of the given display. */
    public void setScaled(DirtyRect src, DisplaySpec disp) {
        // src may be this same rect: each side reads src.unit, which is changed only after all
        // four sides.
        left = Length.toPixels(src.left, src.unit, disp);
        top = Length.toPixels(src.top, src.unit, disp);
        right = Length.toPixels(src.right, src.unit, disp);
        bottom = Length.toPixels(src.bottom, src.unit, disp);
        // The sides are now pixels whatever src used, and unit says so.
        unit = Length.PX;
    }
}
