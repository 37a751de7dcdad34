package app.cache;

import android.graphics.Typeface;

/**
 * A typeface for icon text.
 */
public class Font {
	/** In the order of Typeface.NORMAL, BOLD, ITALIC and BOLD_ITALIC, whose values are 0 to 3. */
	public enum FontStyle {
		NORMAL, BOLD, ITALIC, BOLD_ITALIC
	}

	final Typeface typeface;

	Font(String face, FontStyle style) {
		// The ordinal is passed as the Typeface style, so the constants must keep this order.
		typeface = Typeface.create(face, style.ordinal());
	}
}
