package app.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The app's Context, set once at start by init, and the bitmaps that the image code shares. It
 * holds its own bitmaps.
 */
public class AppContext {

    private static final AppContext instance = new AppContext();
    private Context context;
    private Bitmap placeholder;

    public static AppContext instance() {
        return instance;
    }

    public static void init(Context context) {
        // Holds the application context rather than the one passed in, so this singleton keeps no
        // activity alive.
        instance.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public AppContext bitmaps() {
        return this;
    }

    /** A plain grey square shown for an icon that cannot be read. */
    public synchronized Bitmap placeholder() {
        // Built once on first use and shared by every caller under this lock; one caller recycling
        // or drawing on it would change it for the rest.
        if (placeholder == null) {
            placeholder = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            placeholder.eraseColor(Color.LTGRAY);
        }
        return placeholder;
    }
}
