package app.cache;

/**
 * Hears an icon that was loaded in the background; the image is null when none was found.
 */
public interface IconCallback {
    /**
     * image may be null; iconKey tells which request the answer is for.
     */
    void onIcon(String iconKey, IconBitmap image);
}
