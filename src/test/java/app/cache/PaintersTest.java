/*
 * Draws the triangle and arc painters into an ImageBuffer and reads back pixels. The checks show
 * that setSize keeps each shape's aspect ratio and that drawing uses the size from the latest
 * setSize call. An empty ViewHost is enough for both painters.
 */
package app.cache;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintersTest {
    private static final int RED = 0xFFFF0000;

    /**
     * Hands the painter the buffer's drawing context; pixels are then read from image.bitmap,
     * where 0 means nothing was drawn.
     */
    private static ImageBuffer drawn(BarPainter painter, int w, int h) {
        ImageBuffer image = new ImageBuffer(w, h);
        painter.draw(image.getContext());
        return image;
    }

    private static void assertSize(BarPainter painter, int w, int h) {
        assertEquals(w + "x" + h, painter.getSize().toString());
    }

    @Test
    public void trianglePainterKeepsItsAspectAndDrawsATriangleOfTheLastSize() {
        TrianglePainter painter = new TrianglePainter(new ViewHost() {});
        painter.setColor(RED);
        // The triangle keeps 2:3 width to height, so 30x60 becomes 30x45 and 60x30 becomes 20x30.
        painter.setSize(30, 60);
        assertSize(painter, 30, 45);
        painter.setSize(60, 30);
        assertSize(painter, 20, 30);

        // The buffer is larger than either size, so pixels outside the last shape must stay 0.
        ImageBuffer image = drawn(painter, 40, 60);
        assertEquals(RED, image.bitmap.getPixel(4, 15));
        assertEquals(0, image.bitmap.getPixel(18, 3));
        // inside the 30x45 triangle of the first size only
        assertEquals(0, image.bitmap.getPixel(24, 22));
    }

    @Test
    public void arcPainterKeepsItsAspectAndDrawsAPinWithAHoleOfTheLastSize() {
        ArcPainter painter = new ArcPainter(new ViewHost() {});
        painter.setColor(RED);
        // The pin keeps 2:3 too, so 60x60 becomes 40x60 and 30x90 becomes 30x45.
        painter.setSize(60, 60);
        assertSize(painter, 40, 60);
        painter.setSize(30, 90);
        assertSize(painter, 30, 45);

        ImageBuffer image = drawn(painter, 50, 70);
        assertEquals(RED, image.bitmap.getPixel(15, 3));   // ring of the circle
        assertEquals(RED, image.bitmap.getPixel(15, 40));  // towards the tip
        assertEquals(0, image.bitmap.getPixel(15, 15));    // the hole
        assertEquals(0, image.bitmap.getPixel(2, 42));     // beside the tip
        // inside the 40x60 pin of the first size only
        assertEquals(0, image.bitmap.getPixel(20, 50));
    }
}
