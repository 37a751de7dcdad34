package app.cache;

import java.io.IOException;
import java.io.InputStream;

/**
 * One HTTP download: connect(), read getInputStream(), then close().
 */
public class Download {
	private final HttpFetcher fetcher;
	private InputStream in;

	public Download(String url) {
		fetcher = new HttpFetcher(url);
	}

	/**
	 * Must run before getInputStream(), which gives null until then.
	 */
	public void connect() throws IOException {
		in = fetcher.openStream();
	}

	/** The body, or null when the server answered with an error. */
	public InputStream getInputStream() {
		return in;
	}

	/**
	 * Closes the body, then disconnects; the fetcher skips the disconnect when no connection was
	 * opened.
	 */
	public void close() {
		StreamUtil.closeQuietly(in);
		fetcher.close();
	}
}
