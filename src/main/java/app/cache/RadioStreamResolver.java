/*
 * Resolves a radio station id to a stream URL. It requests a fixed page with the id as a query
 * parameter and returns the first line of the response body as the only URL.
 */
package app.cache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RadioStreamResolver implements Resolver {

@Override
public Object call() throws Exception {
	return fetchStreamUrl();
}

	private HttpFetcher fetcher = null;
	private String url = null;

public RadioStreamResolver(String radioId) {
	this.url = "http://www.kiss.com.tw/radio_hq.php?radio_id="+radioId;
}

	public Result fetchStreamUrl() throws Exception {
		HttpFetcher fetcher = new HttpFetcher(url);

		InputStream is = fetcher.openStream();
		if (is == null) {
			return null;
		}

		final InputStreamReader isr = new InputStreamReader(is);
		BufferedReader reader = new BufferedReader(isr);

		// Only the first line is used; any later lines are discarded.
		String line = reader.readLine();
		reader.close();
		if (line == null) {
			throw new Exception("Got null");
		}

		return new UrlResult(new String[] { line }, -1);
	}

}
