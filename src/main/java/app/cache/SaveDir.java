package app.cache;

import android.net.Uri;

/**
 * A folder that recordings are saved in: its path (or SAF tree URI text), its URI and its kind
 * (ChannelInfo.typeName).
 */
public class SaveDir {
    public String path;
    /**
     * Neither constructor sets it, so it is null until assigned.
     */
    public Uri uri;
    /**
     * 0 when made with the empty constructor.
     */
    public int type;

    public SaveDir() {
    }

    public SaveDir(String path, int type) {
        this.path = path;
        this.type = type;
    }
}
