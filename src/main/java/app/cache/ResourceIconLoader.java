/*
 * Ids starting with '/' are read as file paths and all others as asset paths; height is ignored,
 * giving square icons.
 */
package app.cache;

public class ResourceIconLoader extends IconLoader {

	private static final String TAG = "ewh";

	public ResourceIconLoader() {
		super(TAG);

	}

	@Override
	public IconBitmap load(String id, int width, int height) {
		IconBitmap bitmap = null;

		if (id.startsWith("/"))
			bitmap = loadFromPath(id, width);
		else
			bitmap = loadFromAsset(id, width);

		return bitmap;
	}

}
