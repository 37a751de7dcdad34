package app.cache;

/**
 * The size of an image, read without decoding it.
 */
public class ImageInfo {
	/**
	 * Plain values; readInfo fills them from the image header.
	 */
	public final int width;
	public final int height;

	public ImageInfo(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
