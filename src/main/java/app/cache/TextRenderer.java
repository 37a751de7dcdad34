/*
 * Draws a spec's two text lines onto a bitmap. Size and rectangle are percentages: the font size
 * is a percentage of the bitmap height, and the rectangle edges are percentages of its width and
 * height. The text is centred vertically in the rectangle. If it fits, it is placed left, right or
 * centred by justify; otherwise it is squeezed horizontally to the rectangle's width.
 */
package app.cache;

import android.graphics.RectF;
import android.util.Log;

import app.cache.Canvas2.PaintStyle;
import app.cache.Font.FontStyle;
import app.cache.IconSpec.TextStyle;

public class TextRenderer {

	private static final String TAG = "ewe";

	private boolean debug = false;

	public void render(IconBitmap bitmap, IconSpec spec) {
		renderText(bitmap, spec.primaryText);
		renderText(bitmap, spec.secondaryText);
	}

	private void renderText(IconBitmap bitmap, TextStyle txstyle) {

		String text = txstyle.text;
		if (text == null || text.length() == 0)
			return;

		int wd = bitmap.getWidth();
		int ht = bitmap.getHeight();

		Font font = findFont(txstyle.face, txstyle.style);

		// text size is a percentage of the bitmap height
		float fontSize = txstyle.size * ht / 100F;

		// For example, size 10 on a 64-pixel-high bitmap gives a font size of 6.4.
		TextLayout tlayout = layoutText(text, font, fontSize);

		Canvas2 canvas = bitmap.getCanvas();
		canvas.setColor(txstyle.color);

		// On a 64x64 bitmap, rect 10 20 90 80 becomes 6.4, 12.8, 57.6, 51.2.
		RectF mrect = new RectF(wd * txstyle.rect.left / 100F, ht * txstyle.rect.top / 100F, wd * txstyle.rect.right / 100F, ht
				* txstyle.rect.bottom / 100F);

		float xscale = 1F;

		RectF bounds = tlayout.getBounds(null);
		float lead = bounds.left;

		Log.d(TAG, "lead = "+lead);
		
		// This centres the layout's bounds box in mrect; subtracting bounds.top turns that box
		// position into the y that drawText takes.
		float y1 = mrect.top + (mrect.height() - bounds.height()) / 2F - bounds.top;

		float extra = mrect.width() - bounds.width();

		float xstart = 0;

		// Text wider than the rectangle: bounds width 60 in a 48-wide rectangle gives xscale 0.8,
		// and lead is scaled to match.
		if (extra < 0) {
			xstart = mrect.left;
			xscale = mrect.width() / bounds.width();
			lead *= xscale;
		} else {
			if (txstyle.justify == 'l')
				xstart = mrect.left;
			else if (txstyle.justify == 'r')
				xstart = mrect.right - bounds.width();
			else
				xstart = mrect.left + extra / 2F;
		}

		// Subtracting lead lines up the text's left bound, rather than its origin, with xstart.
		canvas.drawText(tlayout, xstart - lead, y1, xscale);

		if (debug) {
			Log.d(TAG, "lead=" + lead + " startX = " + xstart + " xScale=" + xscale );

			canvas.setStrokeWidth(1);
			canvas.setStyle(PaintStyle.LINE);
			canvas.drawRect(mrect);
		}
	}

	private Font findFont(String s, FontStyle zstyle) {
		return Platform.getInstance().getImageDecoder().getFactory().createFont(s, zstyle);
	}

	private TextLayout layoutText(String s, Font font, float f) {
		return Platform.getInstance().getImageDecoder().getFactory().createTextLayout(s, font, f);
	}

}
