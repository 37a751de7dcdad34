/*
 * Resolves an icon from a local directory, falling back to bundled assets. The file is tried as an
 * image, then as a spec. If the spec names a background that did not load, the listener gets that
 * background name and null is returned. A file that exists but decodes neither way is deleted.
 * With no file, the assets are tried as image and then as spec.
 */
package app.cache;

import android.util.Log;

import java.io.File;

public class FileIconLoader extends IconLoader {
	private static final String TAG = "ewg";

	private File fileBase;
	private MissingListener listener;

	public interface MissingListener {
		void onMissing(String idV, int size);
	}

	public FileIconLoader(File fileBase, MissingListener listener) {
		super(TAG);

		this.fileBase = fileBase;
		this.listener = listener;

	}

	@Override
	public IconBitmap load(String id, int width, int height) {
		final int size = width;
		IconBitmap bitmap = null;

		final String[] redirect = new String[] { null };

		bitmap = loadFromFile(fileBase, id, size);

		if (bitmap == null) {
			bitmap = loadFromFileRedirect(fileBase, id, size, redirect);
		}

		if (bitmap == null) {

			if (redirect[0] != null) {
				// The listener receives the background's name, not the requested id.
				listener.onMissing(redirect[0], size);

			} else {
				File file = new File(fileBase, id);
				if (file.exists()) {
					if (debug)
						Log.d(TAG, "deleting !!!!! " + id);
					// Removing the file means the next request for this id goes on to the asset
					// fallback, while this call still returns null.
					file.delete();

				} else {
					bitmap = loadByCountry(id, size);

					if (bitmap == null) {
						bitmap = loadByCountryRedirect(id, size, redirect);
					}
				}
			}

		}

		Log.d(TAG, "find " + id + " w=" + width + " ret=" + (bitmap == null ? "null" : "w,h=" + bitmap.getWidth() + "," + bitmap.getHeight() + " req w=" + width));

		return bitmap;

	}

}
