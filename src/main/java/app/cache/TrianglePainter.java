/*
 * Draws a right-pointing triangle from the left edge's corners to the middle of the right edge.
 * setSize fits the box to the aspect ratio, applySize rebuilds the closed path only on a real size
 * change, and redraw paints it into a reusable ImageBuffer that draw copies to the origin.
 */
package app.cache;

public class TrianglePainter implements BarPainter {
    private ViewHost surfaceFactory;
    private int width, height;
    private ImageBuffer buffer;
    private PathBuilder path;
    private float aspectRatio = 2.0f / 3.0f;
    private int color = 0x88FF0000;

    public TrianglePainter(float aspectRatio, ViewHost factory) {
        surfaceFactory = factory;
        this.aspectRatio = aspectRatio;
        path = factory.createPath();
    }

    public TrianglePainter(ViewHost factory) {
        this(2.0f / 3, factory);
    }

    @Override
    public void setColor(int color) {
        if (this.color == color) return;
        this.color = color;
        redraw();
    }

    @Override
    public void setSize(int w, int h) {
        int w1, h1;
        float as = aspectRatio;

        // This takes the width the height allows and falls back to the full width if that
        // overflows. With 2/3 and 100 by 300, w1 would be 200, so the size becomes 100 by 150.
        w1 = (int) (h * as);
        if (w1 > w) {
            w1 = w;
            h1 = (int) (w1 / as);
        } else {
            h1 = h;
        }
        applySize(w1, h1);
    }

    private void applySize(int w, int h) {
        if (w != this.width || h != this.height) {
            width = w;
            height = h;

            path = surfaceFactory.createPath();
            path.lineTo(0, 0);
            path.lineTo(w, h / 2);
            path.lineTo(0, h);
            path.close();

            redraw();
        }
    }

    @Override
    public ViewSize getSize() {
        return new ViewSize(width, height);
    }

    @Override
    public void draw(DrawContext g) {
        g.drawImage(buffer, 0, 0);
    }

    private void redraw() {
        // Until a positive size has been applied there is nothing to paint, so color changes are
        // only stored.
        if (width <= 0 || height <= 0) return;
        if (buffer == null || buffer.getWidth() < width || buffer.getHeight() < height)
            buffer = surfaceFactory.createImage(width + 1, height + 1);
        DrawContext g = buffer.getContext();
        // save/restore confines the SRC clear to this block, so the triangle is filled with the
        // context's earlier blend.
        g.save();
        g.setBlend(DrawContext.Blend.SRC);
        g.setColor(0);
        g.setStyle(DrawContext.Style.FILL);
        g.drawRect(0, 0, buffer.getWidth(), buffer.getHeight());
        g.restore();

        g.setColor(color);
        g.setStyle(DrawContext.Style.FILL);

        g.drawPath(path);
    }
}
