/*
 * Resolves a video to an HLS variant playlist URL by trying up to three sources in order: the
 * watch page of the given id, a video id found by title on a channel page, and a proxy host
 * queried with an XOR-obscured path. Each step returns null instead of throwing, so resolve can
 * move on to the next. Flags recording which steps ran go to the log, or into the exception if
 * every step fails.
 */
package app.cache;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Properties;
import java.util.Random;

public class YoutubeResolver implements Resolver {

	private static final String LOG_TAG = "equ";

	private String videoId;
	private String channelName;
	private String searchTerm;
	/**
	 * Set only when the channel search finds an id; the proxy step then prefers it over videoId.
	 */
	private String resolvedVideoId = null;

	private String[] proxyHosts = new String[] { "node.proxy.example", };
	private String proxyKey = "YOUR_PROXY_KEY";

	@Override
	public Object call() throws Exception {
		return resolve();
	}

	public YoutubeResolver(Request request) {
		String _input = request.getValue();
		// "abc*chan*news" gives videoId "abc", channelName "chan" and searchTerm "news".
		// "abc*chan" has no second star, so both stay null and the channel step is skipped.
		int starIdx = _input.indexOf('*');
		if (starIdx == -1) {
			videoId = _input;
		}
		else {
			videoId = _input.substring(0, starIdx);
			String _rest = _input.substring(starIdx+1);
			starIdx = _rest.indexOf('*');
			if (starIdx != -1) {
				channelName = _rest.substring(0, starIdx);
				searchTerm = _rest.substring(starIdx+1);
			}
		}
	}

	public Result resolve() throws Exception {

		// The direct lookup is always attempted
		boolean yt1 = true;
		boolean chn = false;
		boolean yt2 = false;
		boolean vps = false;

		String strmUrl = hlsFromVideoId(videoId);

		if (strmUrl == null && channelName != null) {
			chn = true;

			resolvedVideoId = findVideoIdByTitle(channelName, searchTerm);
			if (resolvedVideoId != null) {
				strmUrl = hlsFromVideoId(resolvedVideoId);
				yt2 = true;
			}

		}

		if (strmUrl == null) {
			vps = true;

			String tmpVideoId = resolvedVideoId;
			if (tmpVideoId == null) tmpVideoId = videoId;

			strmUrl = fetchFromProxy(tmpVideoId);
		}

		String msg = "yt1=" + yt1 +" chn=" + chn + " yt2=" + yt2 + " vps=" + vps;
		if (strmUrl == null) {
			// Reached only when every step that ran produced nothing; msg shows which steps were
			// tried.
			throw new Exception("YT failed: " + msg);
		}

		Log2.e(LOG_TAG, msg);
		Log2.e(LOG_TAG, "strm=" + strmUrl);

		return new UrlResult(new String[] { strmUrl }, -1);
	}

	private String fetchFromProxy(String videoId) {
		String strmUrl = null;
		InputStream is = null;
		PathCipher xorCipher = new HexXorCipher(proxyKey);
		// Picks a proxy host uniformly at random; with the single entry it is always that host.
		int idx = new Random().nextInt(proxyHosts.length);
		String proxyHost = proxyHosts[idx];
		String url = "http://" + proxyHost + xorCipher.encodePath("/yt/"+videoId);
		Properties headers = new Properties();

		headers.put("host", proxyHost);

		HttpFetcher fetcher = new HttpFetcher(url, headers);
		try {
			is = fetcher.openStream();

			Log2.e(LOG_TAG,"status="+fetcher.getResponseCode());
			// Any status other than 200 leaves strmUrl null. A 200 body is XORed with the same key
			// byte to get back the URL text.
			if (fetcher.getResponseCode() == HttpURLConnection.HTTP_OK) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				StreamUtil.copy(is, baos);
				byte[] buffer = baos.toByteArray();
				xorCipher.xorInPlace(buffer, 0, buffer.length);
				strmUrl = new String(buffer);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			StreamUtil.closeQuietly(is);
		}
		return strmUrl;
	}

	/**
	 * Returns null both when no manifest URL was found and when either request threw.
	 */
	private String hlsFromVideoId(String videoId) {
		String strmUrl = null;
		try {
			String manifestUrl = fetchHlsManifestUrl(videoId);
			if (manifestUrl != null) {
				strmUrl = parseM3u8Url(manifestUrl);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return strmUrl;
	}

	private String findVideoIdByTitle(String channelKey, String searchTerm) {
		InputStream is = null;
		Properties headers = new Properties();
		headers.put("User-Agent", "Java/1.6.0_26");
		HttpFetcher fetcher = null;
		String chTitleUrl = "https://www.youtube.com/channel/XXYYZZ".replace("XXYYZZ", channelKey);
		fetcher = new HttpFetcher(chTitleUrl, headers);
		String videoId = null;
		try {
			is = fetcher.openStream();
			if (is == null) {
				throw new Exception("e1");
			}
			final InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isr);

			while (true) {
				// Only lines containing the title marker are examined. The search term must follow
				// the first marker on the line, and a watch link must come after the term on that
				// same line.
				String line = StringUtil.readLineContaining(reader, "title\":\"");
				if (line == null) {
					break;
				}
				// 8 is the length of the title marker, so the search starts just past it.
				int titleIdx = line.indexOf("title\":\"") + 8;
				int idx = line.indexOf(searchTerm, titleIdx);
				if (idx != -1) {
					String urlKey = "\"url\":\"/watch?v=";
					int idx2 = line.indexOf(urlKey, idx+searchTerm.length());
					if (idx2 != -1) {
						idx2 += urlKey.length();
						// The id runs from after "/watch?v=" to the next quote. If no quote
						// follows, indexOf gives -1, substring throws, and the catch below makes
						// the id null.
						videoId = line.substring(idx2, line.indexOf("\"", idx2));
						break;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			videoId = null;
		} finally {
			StreamUtil.closeQuietly(is);
		}
		// Ids longer than 22 chars are rejected as not being video ids.
		if (videoId != null && videoId.length() > 22) {
			videoId = null;
		}
		Log2.e(LOG_TAG, "chn page: vid=" + videoId);
		return videoId;
	}

	private String fetchHlsManifestUrl(String videoId) throws Exception {
		InputStream is = null;
		String currentUrl = "https://www.youtube.com/watch?v=XXYYZZ".replace("XXYYZZ", videoId);
		Properties headers = new Properties();
		headers.put("User-Agent", "Java/1.6.0_26");
		HttpFetcher fetcher = new HttpFetcher(currentUrl, headers);
		try {
			is = fetcher.openStream();

			if (is == null) {
				throw new Exception("e1");
			}

			final InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isr);

			// Yields the hlsManifestUrl JSON value, cut at its closing quote.
			return StringUtil.readBetween(reader, "\"hlsManifestUrl\":\"", "\"");
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			StreamUtil.closeQuietly(is);
		}
	}

	private String parseM3u8Url(String m3u8Url) throws Exception {
		InputStream is = null;
		Properties headers = new Properties();
		headers.put("User-Agent", "Java/1.6.0_26");
		HttpFetcher fetcher = new HttpFetcher(m3u8Url, headers);
		try {
			is = fetcher.openStream();

			if (is == null) {
				throw new Exception("e1");
			}

			final InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isr);

			// The first "https:"…".m3u8" span in the master playlist becomes the variant URL, and
			// the markers are put back around it.
			String m3u8ChunksUrl = StringUtil.readBetween(reader, "https:", ".m3u8");
			if (m3u8ChunksUrl != null) {
				m3u8ChunksUrl = "https:" + m3u8ChunksUrl + ".m3u8";
			}
			return m3u8ChunksUrl;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			StreamUtil.closeQuietly(is);
		}
	}

}
