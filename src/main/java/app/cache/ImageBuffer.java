/*
 * Pairs an ARGB_8888 bitmap with a DrawContext whose canvas draws into that same bitmap, so
 * drawing through getContext() changes the pixels DrawContext.drawImage later copies.
 */
package app.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * An offscreen ARGB image, clear at first, with its own DrawContext.
 */
public class ImageBuffer {
    final Bitmap bitmap;
    private final DrawContext context;

    public ImageBuffer(int width, int height) {
        // Width and height must be positive, or Bitmap.createBitmap throws.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        context = new DrawContext(new Canvas(bitmap));
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public DrawContext getContext() {
        return context;
    }
}
