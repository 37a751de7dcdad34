/*
 * Runs icon jobs one at a time on a worker thread that is started on demand and exits after
 * idleSeconds without work. There is a single slot: submit refuses a job until the worker has
 * cleared it after the loader returns. Shared fields are guarded by lock; loading runs outside it,
 * and the callback runs after the slot is freed, so a callback may submit a follow-up job.
 */
package app.cache;

import android.util.Log;

public class SingleWorkerQueue implements JobQueue {
	private Object lock = new Object();
	private static final String TAG = "ewn";

	static String getTag() {
		return TAG;
	}

	private boolean running = false;
	private int idleSeconds;
	private IconJob pendingJob;

	public SingleWorkerQueue(int idleSeconds) {
		this.idleSeconds = idleSeconds;
	}

	
	@Override
	public boolean submit(IconJob job) {
		synchronized (lock) {

			if (pendingJob != null)
				return false;
			pendingJob = job;

			if (!running) {
				startThread(new Worker());

			} else {
				lock.notifyAll();
			}
		}
		return true;
	}

	private void startThread(Runnable targetRunnable) {
		new Thread(targetRunnable).start();
	}

	class Worker implements Runnable {
		private boolean finished = false;

		@Override
		public void run() {

			synchronized (lock) {
				running = true;
			}

			while (true) {
				IconJob job = null;

				synchronized (lock) {
					if (pendingJob == null) {
						try {
							// A notify from submit and the timeout both lead to the same recheck
							// below.
							lock.wait(idleSeconds * 1000);
						} catch (Exception err) {
						}
					}
					if (pendingJob == null) {
						finished = true;
						running = false;
					} else {
						job = pendingJob;
					}
				}

				if (job != null) {
					IconBitmap bitmap = null;
					try {
						bitmap = job.loader.load(job.id, job.width, job.height);
					} catch (Exception ignore) {
					}

					synchronized (lock) {
						pendingJob = null;
					}

					try {
						job.callback.onJobCompleted(job, bitmap);
					} catch (Exception ignore) {
					}
				}

				if (finished) {
					Log.d(getTag(), "exit");
					break;
				}
			}
		}
	}
}
