package app.cache;

import android.util.DisplayMetrics;

/**
 * Size in pixels and density of the view that shows a machine, from which dp lengths become pixels.
 */
public class DisplaySpec {
    public int width, height;
    public float density = 1f;
    public int densityDpi = DisplayMetrics.DENSITY_DEFAULT;
    public float scaledDensity = 1f;
    /** Extra zoom of what is drawn, on top of the density; 1 unless a machine sets it. */
    public float scale = 1f;

    public DisplaySpec() {
    }

    /**
     * Copies every field, so later changes to either spec leave the other as it was.
     */
    public DisplaySpec(DisplaySpec other) {
        width = other.width;
        height = other.height;
        density = other.density;
        densityDpi = other.densityDpi;
        scaledDensity = other.scaledDensity;
        scale = other.scale;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DisplaySpec)) return false;
        DisplaySpec d = (DisplaySpec) o;
        // Floats are compared with ==, so densities that differ in the last bit make the specs
        // unequal.
        return width == d.width && height == d.height && density == d.density && densityDpi == d.densityDpi
                && scaledDensity == d.scaledDensity && scale == d.scale;
    }

    @Override
    public String toString() {
        // scale is left out, so two specs that print alike can still be unequal.
        return width + "x" + height + " density=" + density + " dpi=" + densityDpi + " scaled=" + scaledDensity;
    }
}
