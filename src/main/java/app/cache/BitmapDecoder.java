package app.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Decodes an image stream into a Bitmap, or null when the stream holds no image.
 */
public class BitmapDecoder {

    /** Takes every sampleSize-th pixel; a mutable bitmap can be drawn on. */
    public static Bitmap decode(InputStream in, int sampleSize, boolean mutable) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A value of 4 gives a quarter of the width and height; 1 or less decodes at full size.
        opts.inSampleSize = sampleSize;
        opts.inMutable = mutable;
        // The stream is left open; the caller owns it.
        return BitmapFactory.decodeStream(in, null, opts);
    }
}
