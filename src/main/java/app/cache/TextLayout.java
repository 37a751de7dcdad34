package app.cache;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * One line of text in a font and size, measured as Canvas2.drawText draws it.
 */
public class TextLayout {
	final String text;
	final Font font;
	final float size;

	TextLayout(String text, Font font, float size) {
		this.text = text;
		this.font = font;
		this.size = size;
	}

	/** The ink's bounds, relative to the start of the baseline. The argument is not used. */
	public RectF getBounds(Object unused) {
		// Uses the same font and size as drawing, anti-aliased.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(font.typeface);
		paint.setTextSize(size);
		Rect bounds = new Rect();
		// Ink bounds: top is negative above the baseline, and the width can differ from what
		// measureText gives.
		paint.getTextBounds(text, 0, text.length(), bounds);
		return new RectF(bounds);
	}
}
