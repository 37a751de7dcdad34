package app.cache;

import android.content.res.Resources;

/**
 * The device screen's density, for sizes that are scaled without a DisplaySpec.
 */
public class Screen {
    /**
     * Read once when the class loads; a later change of density is not seen.
     */
    public static float density = Resources.getSystem().getDisplayMetrics().density;
}
