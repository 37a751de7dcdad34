/*
 * Two-stage icon lookup with an in-memory LRU cache in front. load returns a cached bitmap or
 * queues a job for the local loader. RemoteForwarder hands a local miss to the remote queue with
 * the remote loader, and CacheCallback caches and reports the remote result. Non-null bitmaps from
 * either stage are cached under the id before the caller's IconCallback hears them.
 */
package app.cache;

import android.util.Log;

public class IconDispatcher implements IconService {

	private static final String TAG = "ewl";

	private LruMap<String, IconBitmap> cache = new LruMap<String, IconBitmap>();

	private RemoteForwarder localJobCallback;
	private CacheCallback remoteJobCallback;

	private JobQueue localQueue;
	private JobQueue remoteQueue;
	private IconLoader localLoader;
	private IconLoader remoteLoader;

	static String getTag() {
		return TAG;
	}

	public IconDispatcher(JobQueue localQueue,
			JobQueue remoteQueue, IconLoader localLoader, IconLoader remoteLoader) {

		this.localQueue = localQueue;
		this.remoteQueue = remoteQueue;
		this.localLoader = localLoader;
		this.remoteLoader = remoteLoader;

		localJobCallback = new RemoteForwarder();
		remoteJobCallback = new CacheCallback();

	}

	/**
	 * A cached icon is returned at once. Otherwise the local loader is queued and null returned;
	 * the callback hears the icon.
	 */
	public IconBitmap load(String id, int width, IconCallback callback) {
		IconBitmap bitmap = cache.get(id);
		if (bitmap == null)
			localQueue.submit(new IconJob(id, width, width, localLoader, localJobCallback, callback));
		return bitmap;
	}

	public void setMaxSize(int maxSize) {
		cache.setMaxSize(maxSize);
	}

	class RemoteForwarder implements JobCallback {

		@Override
		public void onJobCompleted(IconJob job, IconBitmap bitmap) {
			if (bitmap == null) {
				// Without a remote loader, a local miss is reported as null at once.
				if (remoteLoader != null) {
					IconJob remoteJob = new IconJob(job.id, job.width, job.height, remoteLoader, remoteJobCallback, job.listener);
					Log.d(getTag(), "notify_iconJobCompleted xfer to remote q: " + job.id);
					remoteQueue.submit(remoteJob);
				} else {
					job.listener.onIcon(job.id, null);
				}

			} else {
				// Caching before notifying lets a listener that calls load again get the bitmap
				// from the cache.
				cache.put(job.id, bitmap);
				job.listener.onIcon(job.id, bitmap);
			}
		}

	}

	class CacheCallback implements JobCallback {

		@Override
		public void onJobCompleted(IconJob job, IconBitmap bitmap) {
			if (bitmap != null) {
				cache.put(job.id, bitmap);
			}
			job.listener.onIcon(job.id, bitmap);
		}

	}

}
