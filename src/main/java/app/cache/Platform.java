package app.cache;

import android.content.res.AssetManager;

/**
 * The thin layer over Android that the icon code decodes, draws and fetches through. It is its
 * own downloader.
 */
public class Platform {
	/**
	 * Made when the class loads; there is one instance for the process.
	 */
	private static final Platform instance = new Platform();
	private final ImageDecoder decoder = new ImageDecoder();

	public static Platform getInstance() {
		return instance;
	}

	public ImageDecoder getImageDecoder() {
		return decoder;
	}

	public Platform getDownloader() {
		// Downloads go through open on this same instance.
		return this;
	}

	public Download open(String url) {
		return new Download(url);
	}

	/** The app's assets; AppContext.init must have run. */
	public AssetManager getAssets() {
		return AppContext.instance().getContext().getAssets();
	}
}
