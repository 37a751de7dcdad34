package app.cache;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A stream of a file or asset, opened with its name; nothing reads the name, so it is not kept.
 */
public class NamedStream extends FilterInputStream {
	public NamedStream(InputStream in, String name) {
		// Reads, skips and close pass on to in, so closing this closes in.
		super(in);
	}
}
