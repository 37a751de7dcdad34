/*
 * Turns a channel URL or a numeric id into a playable stream URL. The id goes to an endpoint held
 * in a shared string table, with request headers also taken from that table, and a field of the
 * JSON reply is decoded into the URL. The first constructor call decodes the table in place and
 * later instances reuse it. resolve runs through call and closes its fetcher on every exit.
 */
package app.cache;

import java.io.InputStream;
import java.util.Properties;

public class StreamUrlResolver implements Resolver {

	private static final String LOG_TAG = "eqs";

	@Override
	public Object call() throws Exception {
		return resolve();
	}

	private String url;
	private boolean preserveTls = false;

	public StreamUrlResolver(String url) {
		// The encoded table is decoded in place once per process
		if (!initialized) {
			try {
				for (int i = 0; i < encoded.length; ++i) {
					// Decoding overwrites the static array itself, so the initialized flag keeps a
					// second instance from decoding the text twice.
					encoded[i] = StringDecoder.decode(charset, encoded[i]);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The flag is set even when decoding threw, so a failed decode is not retried.
			initialized = true;
		}

		// An optional "*tls*" prefix keeps the resolved URL on https
		if (url.startsWith("*")) {
			int idx = url.indexOf('*', 1);
			if (idx != -1) {
				String key = url.substring(1, idx);
				if (key.equals("tls")) {
					preserveTls = true;
				}
				url = url.substring(idx + 1);
			}
		}

		Log2.e(LOG_TAG, "preserveTls="+preserveTls+" url="+url);

		this.url = url;
	}

	private static String charset = "utf-8";
	private static boolean initialized = false;

	private static String[] encoded = new String[] {
			"\uffdc\uffc0\uffc0\uffc4\uffc7\uff8e\uff9b\uff9b\uffdc\uffdd\uffd7\uffdc\uffd5\uffda\uffda\uffd1\uffd8\uff9a\uffdc\uffdd\uffda\uffd1\uffc0\uff9a\uffda\uffd1\uffc0\uff9b\uffc6\uffd5\uffd0\uffdd\uffdb\uff9b\uffd5\uffc4\uffd8\uffd5\uffcd\uff9a\uffd0\uffdb\uff8b\uffdd\uffd0\uff89",
			"\uffe6\uffd1\uffd2\uffd1\uffc6\uffd1\uffc6",
			"\uffdc\uffc0\uffc0\uffc4\uffc7\uff8e\uff9b\uff9b\uffdc\uffdd\uffd7\uffdc\uffd5\uffda\uffda\uffd1\uffd8\uff9a\uffdc\uffdd\uffda\uffd1\uffc0\uff9a\uffda\uffd1\uffc0\uff9b\uffc6\uffd5\uffd0\uffdd\uffdb\uff9b\uffdd\uffda\uffd0\uffd1\uffcc\uff9a\uffd0\uffdb",
			"\uffec\uffc1\uffdd\uffc0\uffd1\ufff5\uffc1\uffc0\uffdc",
	};

	private HttpFetcher fetcher = null;
	private IdCodec idCodec = new IdCodec();

	public Result resolve() throws Exception {

		String id = url;
		if (id.startsWith("http")) {
			int idx = url.indexOf("?id=");
			if (idx == -1 || idx > url.length()-1-"?id=".length()) {
				throw new Exception("Invalid URL");
			}
			id = url.substring(idx+"?id=".length());
		}

		try {

			String requestUrl = encoded[0] + id;

			Properties map = new Properties();
			// The id must parse as an int; otherwise the NumberFormatException is printed and
			// rethrown.
			String encodedId = idCodec.encode(Integer.parseInt(id));
			map.put(encoded[3], encodedId);
			map.put(encoded[1], encoded[2]);

			fetcher = new HttpFetcher(requestUrl, map);

			InputStream is = fetcher.openStream();

			JsonObject json = JsonParsers.parse(is);
			String streamUrl = json.getString("_c3");

			streamUrl = idCodec.decode(streamUrl);

			if (!preserveTls && streamUrl.startsWith("https")) {
				streamUrl = "http" + streamUrl.substring("https".length());
			}

			String[] urlArr = new String[] { streamUrl };

			return new UrlResult(urlArr, -1);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		finally {
			if (fetcher != null) {
				fetcher.close();
			}
		}

	}

}
