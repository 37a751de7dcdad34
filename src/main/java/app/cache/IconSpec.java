/*
 * Parsed spec: a background image name and two text styles, each keeping the defaults below for
 * any setting its file omits.
 */
package app.cache;

import android.graphics.RectF;

import app.cache.Font.FontStyle;

public class IconSpec {
	public String background = "sg-a00";

	public TextStyle primaryText = new TextStyle();
	public TextStyle secondaryText = new TextStyle();

	public class TextStyle {
		public String text = "";
		public int size = 10;
		public int color = 0;
		public RectF rect = new RectF();
		public char justify = 'c'; // lcr
		public String face = "default";
		public FontStyle style = FontStyle.NORMAL;
	};
}
