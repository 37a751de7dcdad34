package app.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's own files: a private directory per component and the data shipped in its assets.
 */
public class Storage {

    private final Context context;

    public Storage(Context context) {
        this.context = context;
    }

    /** The private directory of that name, made when missing. */
    public File getDirectory(String name) {
        // getDir makes the directory when it is missing, and stores it on disk under an app_
        // prefix.
        return context.getDir(name, Context.MODE_PRIVATE);
    }

    /**
     * Same as getDirectory.
     */
    public File getDir(String name) {
        return getDirectory(name);
    }

    /** A file shipped in the assets, such as "ico/<group>/<id>". */
    public InputStream openStream(String name) throws IOException {
        // The caller must close the stream; a missing asset throws an IOException.
        return context.getAssets().open(name);
    }
}
