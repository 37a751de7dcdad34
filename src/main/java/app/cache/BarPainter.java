/*
 * Contract for shapes that take a color and a size and draw themselves.
 */
package app.cache;

public interface BarPainter {
    void setColor(int color);

    void setSize(int w, int h);

    ViewSize getSize();

    void draw(DrawContext g);
}
