package app.cache;

/**
 * Settings of the mirrored file cache: the key its index files are read with.
 */
public class MirrorSettings {

    /** StringDecoder.decrypt hands index files on unchanged, so no key is held. */
    public static String getDefault() {
        return "";
    }
}
