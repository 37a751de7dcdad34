/*
 * Checks FileIconLoader over a temporary dir and ResourceIconLoader over file paths and assets. A
 * file is used as a bitmap scaled into the requested size, or read as a text spec naming a
 * background and up to two texts with their size, colour, rect, justification, face and style.
 * When a spec's background is absent, the loader reports its name and size to the callback, which
 * missing records as name@size.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconLoaderTest {
    private File dir;
    private final List<String> missing = new ArrayList<String>();
    private FileIconLoader loader;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        dir = Files.createTempDirectory("icons").toFile();
        loader = new FileIconLoader(dir, (name, size) -> missing.add(name + "@" + size));
    }

    private void write(String name, byte[] data) throws Exception {
        Files.write(new File(dir, name).toPath(), data);
    }

    @Test
    public void iconInFilesDirIsScaledAndCentred() throws Exception {
        write("tw-wide", StationServer.png(100, 50, Color.RED));
        Bitmap icon = loader.load("tw-wide", 40, 40).getData();
        assertEquals(40, icon.getWidth());
        assertEquals(40, icon.getHeight());
        // 100x50 fits as 40x20, centred: rows 10 to 29 are drawn, the rest stay clear
        assertEquals(Color.RED, icon.getPixel(20, 20));
        // A red pixel in column 0 shows the 40-pixel width is filled edge to edge.
        assertEquals(Color.RED, icon.getPixel(0, 11));
        assertEquals(0, Color.alpha(icon.getPixel(20, 5)));
        assertEquals(0, Color.alpha(icon.getPixel(20, 35)));
    }

    @Test
    public void withoutAFileTheBundledAssetIsUsed() throws Exception {
        IconBitmap icon = loader.load("tw-placeholder", 48, 48);
        assertEquals(48, icon.getWidth());
        // With no file of that name the bundled asset is drawn at the asked size; a name with
        // neither gives null.
        assertEquals(0xFF3060C0, icon.getData().getPixel(24, 24));
        assertNull(loader.load("tw-nowhere", 48, 48));
    }

    @Test
    public void specDrawsBothTextsInTheirRectsOverTheBackground() throws Exception {
        write("tw-bg", StationServer.png(100, 100, Color.BLACK));
        // Lines starting with # are skipped; keys ending in 2 describe the second text, here
        // confined to the lower right quarter.
        write("tw-spec", ("# two texts\nbg tw-bg\nstr AB\nstrSize 40\nstrClr ffff0000\nstrRect 0 0 50 50\n"
                + "strJustify l\nstrFace ss\nstrStyle b\nstr2 CD\nstrSize2 40\nstrClr2 ff00ff00\n"
                + "strRect2 50 50 100 100\nstrJustify2 r\nstrFace2 m\nstrStyle2 i\n").getBytes(StandardCharsets.UTF_8));
        Bitmap icon = loader.load("tw-spec", 100, 100).getData();
        int red = 0;
        int green = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                int c = icon.getPixel(x, y);
                if (Color.red(c) > 128) {
                    // Each colour must stay within its own quarter, allowing a pixel or two of
                    // spill past the 50 boundary.
                    assertTrue("red at " + x + "," + y, x < 51 && y < 51);
                    red++;
                }
                if (Color.green(c) > 128) {
                    assertTrue("green at " + x + "," + y, x > 48 && y > 48);
                    green++;
                }
            }
        }
        assertTrue(red > 20);
        assertTrue(green > 20);
        assertTrue(missing.isEmpty());
        // a secondary colour of six digits reads like a primary one
        write("tw-six", "bg tw-bg\nstr2 CD\nstrClr2 00ff00\n".getBytes(StandardCharsets.UTF_8));
        assertNotNull(loader.load("tw-six", 100, 100));
    }

    @Test
    public void specWithoutItsBackgroundAsksForIt() throws Exception {
        write("tw-spec", "bg tw-absent\nstr A\n".getBytes(StandardCharsets.UTF_8));
        assertNull(loader.load("tw-spec", 64, 64));
        // The background is asked for at the size the spec was loaded at.
        assertEquals("[tw-absent@64]", missing.toString());
    }

    @Test
    public void fileThatIsNeitherImageNorSpecIsDeleted() throws Exception {
        write("tw-bad", "strSize\n".getBytes(StandardCharsets.UTF_8));
        // A line that is neither a valid spec nor image data fails to load, and the file is
        // removed so it is not read again.
        assertNull(loader.load("tw-bad", 64, 64));
        assertFalse(new File(dir, "tw-bad").exists());
    }

    @Test
    public void resourceIconsComeFromAbsolutePathsOrAssets() throws Exception {
        write("big.png", StationServer.png(200, 100, Color.BLUE));
        ResourceIconLoader resources = new ResourceIconLoader();
        Bitmap fromFile = resources.load(new File(dir, "big.png").getPath(), 50, 50).getData();
        assertEquals(50, fromFile.getWidth());
        assertEquals(Color.BLUE, fromFile.getPixel(25, 25));
        // The source file must be closed once the bitmap is decoded.
        assertFalse(StationServer.isOpen(new File(dir, "big.png")));
        assertNotNull(resources.load("ico/null/radio_icon_144.png", 50, 50));
    }
}
