package app.cache;

import java.io.IOException;

/**
 * An icon file that could not be read as an icon.
 */
public class ImageException extends IOException {

    public ImageException(Exception cause) {
        // Wraps the cause so a bad icon file reaches callers as an IOException.
        super(cause);
    }
}
