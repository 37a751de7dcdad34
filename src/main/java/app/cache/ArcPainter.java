/*
 * Draws a pin-shaped marker: a filled circle joined to a triangle whose apex sits at the bottom
 * centre, with a transparent hole of half the radius in the circle. setSize fits the box to the
 * aspect ratio, and applySize rebuilds the geometry only when the size actually changes. Both
 * rebuildPath and setColor repaint into a cached ImageBuffer, so draw only copies that image to
 * the origin.
 */
package app.cache;

import android.graphics.PointF;
import android.graphics.Rect;

public class ArcPainter implements BarPainter {
    private int width, height;
    private ImageBuffer buffer;
    private float aspectRatio = 2.0f / 3;
    private PathBuilder path;
    private ViewHost surfaceFactory;
    private int color = 0xffff0000, backgroundColor = 0xff000000;
    private float radius;
    private PointF centerPoint = new PointF(), leftPoint = new PointF(), rightPoint = new PointF(), tipPoint = new PointF();
    private static final String TAG = "exs";

    public ArcPainter(float aspectRatio, ViewHost factory) {
        this.aspectRatio = aspectRatio;
        this.surfaceFactory = factory;
    }

    public ArcPainter(ViewHost factory) {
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
        // The result is the largest box with width/height equal to aspectRatio inside w by h. For
        // example, with 2/3 and 300 by 300, w1 is 200, which fits, so the size is 200 by 300.
        int w1 = (int) (h * aspectRatio);
        int h1;
        if (w1 > w) {
            w1 = w;
            h1 = (int) (w / aspectRatio);
        } else {
            h1 = h;
        }
        applySize(w1, h1);
    }

    @Override
    public ViewSize getSize() {
        return new ViewSize(width, height);
    }

    private void applySize(int w, int h) {
        if (w != this.width || h != this.height) {
            width = w;
            height = h;

            rebuildPath();
        }
    }

    @Override
    public void draw(DrawContext g) {
        g.drawImage(buffer, 0, 0);
    }

    private void rebuildPath() {
        float diameter;
        int w = width, h = height;
        // This uses integer arithmetic: a wide or square box gets a diameter of two thirds of its
        // height, truncated.
        if (w >= h) diameter = h * 2 / 3;
        else diameter = w;

        radius = diameter / 2;
        centerPoint.set(w / 2f, radius);

        Rect arc = new Rect();
        arc.left = (int) ((width - diameter) / 2);
        arc.right = width - arc.left;
        arc.top = 0;
        arc.bottom = h;
        // This is the angle where lines from the tip touch the circle tangentially, because
        // width/(2h-width) equals radius over the tip's distance from the centre. For 100 by 150
        // it is acos(100/200), 60 degrees, so dx is about 43.3 and dy is 25.
        double a = Math.acos(arc.width() / (arc.height() * 2.0F - arc.width()));
        float dx = (float) Math.sin(a) * radius;
        float dy = (float) Math.cos(a) * radius;
        leftPoint.set(centerPoint.x - dx, centerPoint.y + dy);
        rightPoint.set(centerPoint.x + dx, centerPoint.y + dy);
        tipPoint.set(centerPoint.x, arc.bottom);

        path = surfaceFactory.createPath();
        path.lineTo(leftPoint.x, leftPoint.y);
        path.lineTo(rightPoint.x, rightPoint.y);
        path.lineTo(tipPoint.x, tipPoint.y);

        redraw();
    }

    private void redraw() {
        // This guard also keeps path from being used before rebuildPath first builds it, because
        // width only becomes positive there.
        if (width <= 0 || height <= 0) return;
        // The buffer only ever grows, one pixel larger than needed, and is reused while it is big
        // enough.
        if (buffer == null || buffer.getWidth() < width || buffer.getHeight() < height)
            buffer = surfaceFactory.createImage(width + 1, height + 1);
        DrawContext g = buffer.getContext();
        g.setBlend(DrawContext.Blend.SRC);
        g.setColor(0);
        g.setStyle(DrawContext.Style.FILL);
        g.drawRect(0, 0, buffer.getWidth(), buffer.getHeight());

        g.setStyle(DrawContext.Style.FILL);
        g.setColor(color);
        g.drawCircle(centerPoint.x, centerPoint.y, radius);
        g.drawPath(path);

        g.save();
        g.setStyle(DrawContext.Style.FILL);
        g.setBlend(DrawContext.Blend.SRC);
        // Color 0 drawn with SRC replaces pixels instead of blending, which cuts the transparent
        // hole.
        g.setColor(0);
        g.drawCircle(centerPoint.x, centerPoint.y, radius * 6 / 12);
        g.restore();
    }
}
