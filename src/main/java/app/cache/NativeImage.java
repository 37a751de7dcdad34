package app.cache;

import android.graphics.Bitmap;

/**
 * An icon as a list window draws it: the bitmap that the icon loaders gave.
 */
public class NativeImage {
    final Bitmap bitmap;

    /**
     * Package-private, so other code makes images through Factory. The bitmap is held as given.
     */
    NativeImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Makes the images of a renderer. */
    public static class Factory {
        public NativeImage createImage(Bitmap data) {
            return new NativeImage(data);
        }
    }
}
