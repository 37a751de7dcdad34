package app.cache;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Size (sp) and Typeface style (0 normal, 1 bold, 2 italic, 3 bold italic) of drawn text.
 */
public class TextStyle {
    public final float size;
    public final int style;

    public TextStyle(float size, int style) {
        this.size = size;
        this.style = style;
    }

    /** A paint that draws this style on the given display. */
    Paint createPaint(DisplaySpec disp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // scaledDensity applies the user's font scale; 14 sp at 2.0 gives 28 px.
        paint.setTextSize(size * disp.scaledDensity);
        // Always the system's default family in the given style.
        paint.setTypeface(Typeface.defaultFromStyle(style));
        return paint;
    }
}
