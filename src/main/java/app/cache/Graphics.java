package app.cache;

/**
 * The app's drawing services: a renderer and its image factory.
 */
public class Graphics {
    /**
     * Made when the class loads; every caller shares this one renderer.
     */
    private static final Graphics instance = new Graphics();
    private final Renderer renderer = new Renderer();

    public static Graphics getInstance() {
        return instance;
    }

    public Renderer getRenderer() {
        return renderer;
    }
}
