package app.cache;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws on an icon through android.graphics.Canvas with one Paint that keeps the colour, stroke
 * width and style set on it.
 */
public class Canvas2 {
	public enum PaintStyle {
		LINE(Paint.Style.STROKE);

		final Paint.Style style;

		PaintStyle(Paint.Style style) {
			this.style = style;
		}
	}

	private final Canvas canvas;
	/**
	 * Shared by every call, so a colour, width, style or text setting made earlier carries into
	 * the next draw.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public Canvas2(Canvas canvas) {
		this.canvas = canvas;
	}

	public void drawBitmap(IconBitmap bitmap, Rect2 src, Rect2 dst) {
		// Both rectangles are converted on each draw; src picks the part of the bitmap, dst where
		// it lands, scaled to fit.
		canvas.drawBitmap(bitmap.getData(), src.toRect(), dst.toRect(), paint);
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	/** Draws the layout's text from x on the baseline y, stretched across by scaleX. */
	public void drawText(TextLayout layout, float x, float y, float scaleX) {
		paint.setTypeface(layout.font.typeface);
		paint.setTextSize(layout.size);
		// A scaleX of 1 keeps the font's width and 2 doubles it; it stays set for later text.
		paint.setTextScaleX(scaleX);
		canvas.drawText(layout.text, x, y, paint);
	}

	public void setStrokeWidth(int width) {
		paint.setStrokeWidth(width);
	}

	public void setStyle(PaintStyle style) {
		paint.setStyle(style.style);
	}

	public void drawRect(RectF rect) {
		canvas.drawRect(rect, paint);
	}
}
