/*
 * Holds the app's shared text sizes and color values as mutable statics. applyCompactSizes shrinks
 * the public text sizes once, when the screen is narrow.
 */
package app.cache;

import android.util.DisplayMetrics;

public class DisplayScale {

    private static float hugeTextSizeDefault = 26.0F;

    public static float tinyTextSize = 11.0F;
    public static float smallTextSize = 13.0F;
    public static float mediumTextSize = 18.0F;
    public static float largeTextSize = 22.0F;
    public static float hugeTextSize = 26.0F;

    /**
     * Colors are packed Android ARGB ints, all with a fully opaque alpha byte.
     */
    public static int colorBlack = 0xff000000;
    public static int colorDarkGray = 0xff333333;
    public static int colorGray = 0xff555555;
    public static int colorSlate = 0xff332233;
    public static int colorLightGray = 0xffdddddd;
    public static int colorOffWhite = 0xffeeeeee;
    public static int colorWhite = 0xffffffff;
    public static int colorSoftGreen = 0xff64c864;
    public static int colorSoftRed = 0xffc86464;
    public static int colorPaleGray = 0xffeeeeee;
    public static int colorMidGray = 0xffaaaaaa;
    public static int colorPureWhite = 0xffffffff;
    public static int colorOpaqueBlack = 0xff000000;
    public static int colorCharcoal = 0xff333333;
    public static int colorJetBlack = 0xff000000;
    public static int colorRed = 0xffff0000;
    public static int colorGreen = 0xff00ff00;

    private static float compactTinyTextSize = 11.0F;
    private static float compactSmallTextSize = 13.0F;
    private static float compactMediumTextSize = 18.0F;
    private static float compactLargeTextSize = 22.0F;

    private static boolean compactApplied = false;

    public static boolean isSmallScreen(DisplayMetrics dm) {
        // The width in inches is the pixel width divided by dpi; for example, 480 px at 240 dpi
        // gives 2.0 inches, which counts as small.
        float wInches = (float) dm.widthPixels / dm.densityDpi;
        return wInches <= 2.2F;
    }

    public static boolean isLargeScreen(DisplayMetrics dm) {
        // For example, 1080 px at 320 dpi gives 3.375 inches, which counts as large.
        float wInches = (float) dm.widthPixels / dm.densityDpi;
        return wInches >= 3.2F;
    }

    public static void applyCompactSizes(DisplayMetrics dm) {
        // Only small screens are affected, and only once per process: huge drops from 26 to 22,
        // large from 22 to 18 and medium from 18 to 16. Tiny and small keep their values.
        if (isSmallScreen(dm) && !compactApplied) {
            compactApplied = true;
            hugeTextSize = compactLargeTextSize;
            largeTextSize = compactMediumTextSize;
            mediumTextSize = compactMediumTextSize - 2;
        }


    }
}
