package app.cache;

/**
 * One icon to load: its id and size, the loader that loads it, the queue's callback and the
 * caller that hears the icon.
 */
public class IconJob {
	public final String id;
	public final int width;
	public final int height;
	public final IconLoader loader;
	public final JobCallback callback;
	public final IconCallback listener;

	/**
	 * Every part is final, so a job cannot change once made.
	 */
	public IconJob(String id, int width, int height, IconLoader loader, JobCallback callback, IconCallback listener) {
		this.id = id;
		this.width = width;
		this.height = height;
		this.loader = loader;
		this.callback = callback;
		this.listener = listener;
	}
}
