package app.cache;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

/**
 * The index of a two-part icon: an icon spec (see IconSpecParser) whose background names the
 * image, and whose text is drawn over that image.
 */
public class IconMeta {

    private final IconSpec spec;

    private IconMeta(IconSpec spec) {
        this.spec = spec;
    }

    public static IconMeta parse(InputStream in) throws IOException {
        try {
            return new IconMeta(IconSpecParser.parse(in));
        } catch (Exception e) {
            throw new ImageException(e);
        }
    }

    public String getName() {
        // The spec's background names the image the text is drawn over.
        return spec.background;
    }

    /** Draws the text on the given mutable bitmap and returns it. */
    public Bitmap applyTo(Bitmap bitmap) {
        new TextRenderer().render(new IconBitmap(bitmap), spec);
        // The same bitmap that was passed in, drawn on; no copy is made.
        return bitmap;
    }
}
