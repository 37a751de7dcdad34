package app.cache;

import android.graphics.Rect;

/**
 * A rectangle given by its top-left corner and its size, in pixels.
 */
public class Rect2 {
	public final int x;
	public final int y;
	public final int width;
	public final int height;

	public Rect2(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Rect takes edges, not a size: x 10 and width 30 give left 10, right 40.
	 */
	Rect toRect() {
		return new Rect(x, y, x + width, y + height);
	}
}
