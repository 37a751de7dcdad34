package app.cache;

/**
 * The icon loaders of the list pages: the dispatcher over the local and remote icon loaders, and
 * the image loader.
 */
public class Artwork {
    /**
     * Both are set at construction and never replaced, so what the getters return stays current.
     */
    private final IconDispatcher iconLoader;
    private final ImageProvider imageProvider;

    public Artwork(IconDispatcher iconLoader, ImageProvider imageProvider) {
        this.iconLoader = iconLoader;
        this.imageProvider = imageProvider;
    }

    public IconDispatcher getIconLoader() {
        return iconLoader;
    }

    public ImageProvider getImageProvider() {
        return imageProvider;
    }
}
