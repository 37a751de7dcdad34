/*
 * Downloads icons from a rotating list of mirror URLs into a cache directory and decodes them with
 * the inherited file helpers. load first checks an error-marker directory: a marker younger than
 * maxAgeSeconds returns null at once, and a failed download writes a fresh marker before throwing.
 * If the downloaded file parses as a spec whose background is not on disk yet, that background is
 * downloaded too and the spec is loaded again. mirrorIndex persists across calls, so each download
 * starts at the mirror after the last one used.
 */
package app.cache;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadIconLoader extends IconLoader {

	private static final String TAG = "ewi";

	private File cacheDir;
	private File errDir;

	private String[] mirrors;
	private int mirrorIndex = 0;
	private int maxAgeSeconds;

	public DownloadIconLoader(File cacheDir, File errorDir, String[] urlBase, int maxAgeSeconds) {
		super(TAG);

		this.cacheDir = cacheDir;
		this.errDir = errorDir;
		this.mirrors = urlBase;
		this.maxAgeSeconds = maxAgeSeconds;
	}

	@Override
	public IconBitmap load(String id, int width, int height) throws Exception {

		IconBitmap bitmap = null;
		// Only width is used, so the result is a square icon of width pixels.
		final int size = width;

		if (hasRecentError(id)) {
			Log.d(TAG, "prior err: " + id);
			return null;
		}

		final String ctyCode = countryCodeOf(id);
		// One-element array used as an out parameter: loadFromFileRedirect fills it with the
		// spec's background name when that background could not be loaded.
		final String[] redirect = new String[] { null };

		// download stored under $id
		boolean ok = downloadTo("ico/" + ctyCode + "/" + id, cacheDir, id);
		if (!ok) {
			markError(id);
			throw new Exception("Fail to download");
		}

		// The file is decoded as an image first; only if that yields null is it parsed as a spec
		// text.
		bitmap = super.loadFromFile(cacheDir, id, size);
		if (bitmap == null) {
			bitmap = super.loadFromFileRedirect(cacheDir, id, size, redirect);
		}

		// redirect[0] is set only when the spec parsed but its background failed, so after
		// downloading the background the same spec is loaded again.
		if (bitmap == null && redirect[0] != null) {
			boolean ok2 = downloadTo("ico/" + ctyCode + "/" + redirect[0], cacheDir, redirect[0]);
			if (ok2) {
				bitmap = super.loadFromFileRedirect(cacheDir, id, size, redirect);
			}
		}

		return bitmap;
	}

	private boolean downloadTo(String idV, File fileBase, String filename) {
		boolean ok = false;

		// Data is copied to a "-tmp" sibling and renamed afterwards, so a copy that throws leaves
		// any earlier file under the final name in place.
		File outFile = new File(fileBase, filename + "-tmp");
		File outFileD = new File(fileBase, filename);
		try {
			// Canonical paths reject names such as "../x" that would resolve outside fileBase.
			if (!isWithin(fileBase, outFile) || !isWithin(fileBase, outFileD)) {
				Log.d(TAG, "rejected filename: " + filename);
				return false;
			}
		} catch (IOException err) {
			err.printStackTrace();
			return false;
		}

		// Each mirror is tried at most once per call, starting at mirrorIndex; with 3 mirrors and
		// mirrorIndex 2 the order is 2, 0, 1.
		for (int i = 0; i < mirrors.length; i++) {
			Download download = null;
			String url = mirrors[mirrorIndex] + "/" + idV;
			mirrorIndex = (mirrorIndex + 1) % mirrors.length;

			download = openDownload(url);
			try {
				download.connect();
				InputStream istream = download.getInputStream();
				if (istream != null) {
					StreamUtil.copy(istream, new FileOutputStream(outFile));

					// renameTo's behaviour with an existing target depends on the platform, so the
					// old file is removed first.
					outFileD.delete();

					ok = outFile.renameTo(outFileD);
				}

			} catch (Exception err) {

				err.printStackTrace();

			} finally {
				download.close();
			}

			if (ok)
				break;
		}

		return ok;
	}

	/**
	 * The trailing separator keeps a sibling such as "/cacheX" from matching base "/cache".
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * A marker counts only while its lastModified age is under maxAgeSeconds; expired or absent
	 * markers are deleted, so the next failure starts a new interval.
	 */
	private boolean hasRecentError(String idV) {
		File file = new File(errDir, idV);

		long diffMsec = currentTime() - file.lastModified();

		boolean has = file.exists() && diffMsec < maxAgeSeconds * 1000;
		if (has) {
		} else {
			file.delete();
		}
		Log.d(TAG, "checkPriorError " + idV + " diff=" + diffMsec + " ret=" + has);
		return has;
	}

	/**
	 * Delete then create, because createNewFile leaves an existing file untouched and its
	 * timestamp would not move.
	 */
	private void markError(String idV) {
		File file = new File(errDir, idV);
		file.delete();
		try {
			file.createNewFile();
		} catch (Exception err) {
		}
	}

	private Download openDownload(String url) {
		return Platform.getInstance().getDownloader().open(url);
	}

	private long currentTime() {
		return System.currentTimeMillis();
	}

}
