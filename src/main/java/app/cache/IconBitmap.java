package app.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * An icon image: an android.graphics.Bitmap that the icon code draws on through getCanvas().
 */
public class IconBitmap {
	private final Bitmap bitmap;

	public IconBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getData() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public Canvas2 getCanvas() {
		// A new Canvas over the same bitmap on each call; the Canvas constructor throws when the
		// bitmap is immutable.
		return new Canvas2(new Canvas(bitmap));
	}
}
