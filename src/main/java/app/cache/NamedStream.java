package app.cache;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A stream that carries the name of the file or asset it reads.
 */
public class NamedStream extends FilterInputStream {
	public final String name;

	public NamedStream(InputStream in, String name) {
		super(in);
		this.name = name;
	}
}
