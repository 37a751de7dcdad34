package app.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import app.cache.Font.FontStyle;

/**
 * Decodes and makes the icon code's images, fonts and text layouts over android.graphics. It is
 * its own factory.
 */
public class ImageDecoder {

	public ImageDecoder getFactory() {
		return this;
	}

	public ImageInfo readInfo(InputStream in) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Reads only the header: decodeStream returns null and fills outWidth and outHeight, both
		// -1 when the data is not an image. The stream is consumed, so decoding needs a new one.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, opts);
		return new ImageInfo(opts.outWidth, opts.outHeight);
	}

	/** A drawable copy of the image, taking every sampleSize-th pixel; null when it is none. */
	public IconBitmap decode(InputStream in, int sampleSize) {
		Bitmap bitmap = BitmapDecoder.decode(in, sampleSize, true);
		return bitmap == null ? null : new IconBitmap(bitmap);
	}

	public IconBitmap createBitmap(int width, int height) {
		return new IconBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	public Font createFont(String face, FontStyle style) {
		return new Font(face, style);
	}

	public TextLayout createTextLayout(String text, Font font, float size) {
		return new TextLayout(text, font, size);
	}
}
