package app.cache;

import android.graphics.Canvas;

/**
 * The DrawContext of a view's canvas, which the view sets before each draw.
 */
public class Renderer extends DrawContext {
    private final NativeImage.Factory imageFactory = new NativeImage.Factory();

    public Renderer() {
        super(null);
    }

    /**
     * Set before each draw; the previous canvas stays in place until it is replaced.
     */
    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public NativeImage.Factory getImageFactory() {
        return imageFactory;
    }
}
