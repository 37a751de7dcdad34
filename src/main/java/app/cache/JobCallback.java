/*
 * Receives each finished IconJob with its bitmap, or null when loading failed.
 */
package app.cache;

public interface JobCallback {
	public void onJobCompleted(IconJob job, IconBitmap bitmap);
}
