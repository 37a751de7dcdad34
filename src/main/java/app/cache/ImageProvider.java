package app.cache;

/**
 * Gives an icon at once when it is in memory; else null, and the callback hears it later.
 */
public interface ImageProvider {
    /**
     * The icon fits within maxWidth by maxHeight.
     */
    IconBitmap load(String iconKey, int maxWidth, int maxHeight, IconCallback callback);
}
