/*
 * Takes icon jobs to run in the background; false means the job was refused.
 */
package app.cache;

public interface JobQueue {
	public boolean submit(IconJob job);
}
