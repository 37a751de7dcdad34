package app.cache;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Stands where the icon data keyed by an id would be decoded; hidden data is not decoded here,
 * so it hands its input on unchanged.
 */
public class DecodingStream extends FilterInputStream {

    /**
     * The key is accepted and not used; every read goes straight to in.
     */
    public DecodingStream(InputStream in, String key) {
        super(in);
    }
}
