/*
 * Resolves a video id to an HLS playlist URL in two requests. The first fetches a video-info
 * response and takes the text between "hlsvp=" and ".m3u8", which is URL-decoded into a master
 * playlist URL. The second reads that playlist up to the first "http"…".m3u8" span, which is
 * returned as the single stream URL. Each missing piece raises a numbered failure.
 */
package app.cache;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;

public class YoutubeHlsResolver implements Resolver {

	private static final String LOG_TAG = "eqv";

	private String videoId = null;

	public YoutubeHlsResolver(String videoId) {
		this.videoId = videoId;
	}

	@Override
	public Object call() throws Exception {
		return resolve();
	}

	public Result resolve() throws Exception {

		String currentUrl = "https://www.youtube.com/get_video_info?&video_id=XXYYZZ".replace("XXYYZZ", videoId);

		HttpFetcher fetcher = new HttpFetcher(currentUrl, null);

		InputStream is1 = null;

		try {
			is1 = fetcher.openStream();
			// A missing first stream yields a null result rather than an exception.
			if (is1 == null) {
				return null;
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamUtil.copy(is1, baos);

			String response = baos.toString();

			Log2.e(LOG_TAG, "response="+URLDecoder.decode(response));

			String m3u8 = StringUtil.substringBetween(response, "hlsvp=", ".m3u8");
			if (m3u8 == null) {
				throw new Exception("Failed 1");
			}

			// The first stream is closed here because is1 is then reused, and the finally block
			// only closes whatever is1 holds last.
			is1.close();

			String playlistUrl = URLDecoder.decode(m3u8+".m3u8", "UTF-8");
			HttpFetcher fetcher2 = new HttpFetcher(playlistUrl, null);

			Log2.e(LOG_TAG, "url2="+playlistUrl);

			is1 = fetcher2.openStream();
			if (is1 == null) {
				throw new Exception("Failed 2");
			}

			final InputStreamReader isr = new InputStreamReader(is1);
			BufferedReader reader = new BufferedReader(isr);

			// The "http" and ".m3u8" markers are put back around the span read between them.
			String urlBody = StringUtil.readBetween(reader, "http", ".m3u8");
			if (urlBody == null) {
				throw new Exception("Failed 3");
			}

			return new UrlResult(new String[] { "http"+urlBody+".m3u8" }, -1);
		}
		finally {
			try {
				is1.close();
			}
			catch (Exception ex) {
				// Do nothing.
			}
		}

	}

}
