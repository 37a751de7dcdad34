package app.cache;

import android.graphics.Bitmap;

/**
 * An icon asked of ImageLoader: its key and size, and the bitmap once it is loaded.
 */
public class ImageKey {
    public String key;
    public int width;
    public int height;
    /**
     * Null until the icon is loaded; no field is final.
     */
    public Bitmap bitmap;

    public ImageKey(String key, int width, int height) {
        this.key = key;
        this.width = width;
        this.height = height;
    }
}
