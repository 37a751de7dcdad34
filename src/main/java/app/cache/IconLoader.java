/*
 * Base for icon sources: decoding helpers for files, assets and absolute paths, plus "redirect"
 * specs, which are text files parsed by IconSpecParser that name a background image and text for
 * TextRenderer to draw on it. Subclasses build load by chaining these helpers, each of which
 * returns null on failure rather than throwing. The redirect helpers report the background name
 * through redirect[0] when the spec parsed but its background did not load, so callers can fetch
 * it. Decoders, the bitmap factory and assets come from the Platform singleton.
 */
package app.cache;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class IconLoader {
	private static String TAG = "ewf";
	private TextRenderer renderer = new TextRenderer();

	protected boolean debug = false;

	public IconLoader(String tag) {
		TAG = tag;
	}

	public abstract IconBitmap load(String id, int width, int height) throws Exception;

	/**
	 * The file name doubles as the stream name, and any decode exception is swallowed so the
	 * caller just sees null.
	 */
	protected IconBitmap loadFromFile(File dir, String fileName, int scaleTo) {
		File file = new File(dir, fileName);
		IconBitmap bitmap = null;
		if (file.exists()) {
			NamedStream stream = null;
			try {
				stream = new NamedStream(new FileInputStream(file), fileName);
				bitmap = decodeStream(stream);
			} catch (Exception err) {
				if (debug)
					new Exception("idV=" + fileName, err).printStackTrace();
			} finally {
				StreamUtil.closeQuietly(stream);
			}
		}

		// scaleTo passes null through, so a missing or undecodable file still returns null.
		bitmap = scaleTo(bitmap, scaleTo, scaleTo);

		if (debug && bitmap == null && file.exists() && fileName.length() == 6) {
			try {
				StreamUtil.copy(new NamedStream(new FileInputStream(file), fileName), System.out);
				StreamUtil.copy(new FileInputStream(file), System.out);

			} catch (Exception err) {
			}
		}

		return bitmap;
	}

	/**
	 * The id's prefix before '-' selects the asset folder, e.g. "sg-a00" reads "ico/sg/sg-a00"; an
	 * id without '-' throws and returns null.
	 */
	protected IconBitmap loadByCountry(String idV, int size) {
		String country = countryCodeOf(idV);
		IconBitmap bitmap = null;
		NamedStream stream = null;
		try {
			if (country == null)
				throw new Exception("Cant find ctyCode: " + idV);
			stream = new NamedStream(openAsset("ico/" + country + "/" + idV), idV);
			bitmap = decodeStream(stream);

		} catch (Exception err) {
			if (debug)
				new Exception("idV=" + idV, err).printStackTrace();
		} finally {
			StreamUtil.closeQuietly(stream);
		}

		return scaleTo(bitmap, size, size);
	}

	/**
	 * The background named by the spec is looked up in the same dir as the spec. If the spec fails
	 * to parse, redirect[0] stays untouched.
	 */
	protected IconBitmap loadFromFileRedirect(File dir, String fileN, int size, String[] redirect) {

		File file = new File(dir, fileN);
		IconBitmap bitmap = null;
		if (file.exists()) {
			NamedStream stream = null;
			try {
				stream = new NamedStream(new FileInputStream(file), fileN);
				IconSpec spec = IconSpecParser.parse(stream);
				bitmap = loadFromFile(dir, spec.background, size);
				if (bitmap != null) {
					// Text is drawn after scaling, so its percent-based sizes apply to the final
					// size; loadFromFile has already scaled it, so this call returns it unchanged.
					bitmap = scaleTo(bitmap, size, size);
					renderer.render(bitmap, spec);

				} else {
					redirect[0] = spec.background;
				}

			} catch (Exception err) {
				if (debug)
					new Exception("idV=" + fileN, err).printStackTrace();

			} finally {
				StreamUtil.closeQuietly(stream);
			}
		}

		if (debug)
			Log.d(TAG, "loadIconIcs_fileN : " + fileN + " ret = " + bitmap);

		return bitmap;
	}

	protected IconBitmap loadByCountryRedirect(String idV, int size, String[] redirect) {
		final String ctyCode = countryCodeOf(idV);
		final String idVN = "ico/" + ctyCode + "/" + idV;
		IconBitmap bitmap = null;

		NamedStream stream = null;
		NamedStream stream2 = null;
		try {
			stream = new NamedStream(openAsset(idVN), idV);
			IconSpec spec = IconSpecParser.parse(stream);
			// The background is read from the id's country folder, not from a folder derived from
			// the background's own name.
			stream2 = new NamedStream(openAsset("ico/" + ctyCode + "/" + spec.background), spec.background);
			bitmap = decodeStream(stream2);
			if (bitmap != null) {
				bitmap = scaleTo(bitmap, size, size);
				renderer.render(bitmap, spec);
			} else {
				redirect[0] = spec.background;
			}

		} catch (Exception err) {
			if (debug)
				new Exception("idV=" + idV, err).printStackTrace();
		} finally {
			StreamUtil.closeQuietly(stream);
			StreamUtil.closeQuietly(stream2);
		}
		return bitmap;

	}

	/**
	 * decodeFile subsamples large files while decoding, then scaleTo brings the result to the
	 * exact square size.
	 */
	protected IconBitmap loadFromPath(String fpath, int size) {
		File file = new File(fpath);
		IconBitmap bitmap = null;
		if (file.exists()) {
			try {
				bitmap = decodeFile(file, size, size);

				bitmap = scaleTo(bitmap, size, size);

			} catch (Exception err) {
				if (debug)
					new Exception("fpathV=" + fpath, err).printStackTrace();
			} finally {
				StreamUtil.closeQuietly(null);
			}
		}
		return bitmap;

	}

	protected IconBitmap loadFromAsset(String fpath, int size) {
		IconBitmap bitmap = null;
		InputStream stream = null;
		try {
			stream = openAsset(fpath);
			bitmap = decodeStream(stream);

		} catch (Exception err) {
			if (debug)
				new Exception("fpath=" + fpath, err).printStackTrace();
		} finally {
			StreamUtil.closeQuietly(stream);
		}

		return scaleTo(bitmap, size, size);
	}

	/**
	 * "sg-a00" gives "sg", "-x" gives "", and a name without '-' gives null.
	 */
	protected String countryCodeOf(String filename) {
		int tmp = filename.indexOf('-');
		if (tmp == -1)
			return null;
		return filename.substring(0, tmp);
	}

	/**
	 * Fits the bitmap inside reqW by reqH, keeping its aspect ratio, and draws it into a new
	 * bitmap of exactly that size; a bitmap already at the requested size is returned as is.
	 */
	protected IconBitmap scaleTo(IconBitmap bitmap, int reqW, int reqH) {
		if (bitmap == null) {
			return null;
		}

		if (bitmap.getWidth() == reqW && bitmap.getHeight() == reqH)
			return bitmap;

		// Width-limited case first: 200x100 into 50x50 gives h2 = 100*50/200 = 25, so w2 = 50, h2
		// = 25 and offsetY = (50-25)/2 = 12.
		int w2 = reqW;
		int h2 = bitmap.getHeight() * reqW / bitmap.getWidth();
		// Height-limited case: 100x200 into 50x50 gives h2 = 100 > 50, so w2 = 100*50/200 = 25, h2
		// = 50 and offsetX = 12.
		if (h2 > reqH) {
			w2 = bitmap.getWidth() * reqH / bitmap.getHeight();
			h2 = reqH;
		}

		// Offsets centre the fitted size in the request; w2 and h2 never exceed it.
		int offsetX = (reqW - w2) / 2;
		int offsetY = (reqH - h2) / 2;

		// source: the whole bitmap
		Rect2 src = new Rect2(0, 0, bitmap.getWidth(), bitmap.getHeight());

		// target: the size fitted into the requested area
		Rect2 dst = new Rect2(offsetX, offsetY, w2, h2);

		Log.d(TAG, "resize img w,h=" + bitmap.getWidth() + "," + bitmap.getHeight() + " w2,h2=" + w2 + "," + h2);
		IconBitmap scaled = createBitmap(reqW, reqH);
		Canvas2 canvas = scaled.getCanvas();
		canvas.drawBitmap(bitmap, src, dst);
		return scaled;

	}

	protected IconBitmap createBitmap(int w, int h) {
		return Platform.getInstance().getImageDecoder().getFactory().createBitmap(w, h);
	}

	protected IconBitmap decodeStream(InputStream stream) throws IOException {
		return Platform.getInstance().getImageDecoder().getFactory().decode(stream, 1);
	}

	/**
	 * The header is read on one stream and the file is reopened for the pixels, since the first
	 * stream has been consumed.
	 */
	protected IconBitmap decodeFile(File file, int targetW, int targetH) throws IOException {

		ImageDecoder decoder = Platform.getInstance().getImageDecoder();

		int scaleRatio = 1;
		InputStream stream = new FileInputStream(file);
		ImageInfo info = decoder.getFactory().readInfo(stream);
		stream.close();

		// The larger of the two integer ratios, never below 1, goes to decode; a 400x300 file with
		// a 64x64 target gives 6 and 4, so 6.
		int scaleW = info.width / targetW;
		if (scaleW == 0)
			scaleW = 1;
		int scaleH = info.height / targetH;
		if (scaleH == 0)
			scaleH = 1;

		if (scaleH > scaleW) {
			scaleRatio = scaleH;
		} else
			scaleRatio = scaleW;

		stream = new FileInputStream(file);
		IconBitmap bitmap = decoder.getFactory().decode(stream, scaleRatio);
		stream.close();
		return bitmap;
	}

	protected InputStream openAsset(String fpath) throws IOException {

		return Platform.getInstance().getAssets().open(fpath);
	}

}
