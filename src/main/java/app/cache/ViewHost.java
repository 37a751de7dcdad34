package app.cache;

/**
 * What a view hands to its machine and the machine's painters to make paths and offscreen images.
 * Both are plain android.graphics objects, so an implementation only overrides what it makes
 * differently.
 */
public interface ViewHost {
    default PathBuilder createPath() {
        return new PathBuilder();
    }

    /**
     * Each call makes a new buffer of the given size in pixels.
     */
    default ImageBuffer createImage(int width, int height) {
        return new ImageBuffer(width, height);
    }
}
