package app.cache;

import android.graphics.Canvas;

/**
 * The DrawContext of a view's canvas, which the view sets before each draw.
 */
public class Renderer extends DrawContext {
    public Renderer() {
        super(null);
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }
}
