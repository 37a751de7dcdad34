package app.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * How one cache level runs its loads: on its own worker thread, so a slow level does not hold up
 * the others.
 */
public class CachePolicy {

    /**
     * One thread runs this level's loads in the order given; as a daemon it never keeps the
     * process alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(job -> {
        Thread thread = new Thread(job, "cache");
        thread.setDaemon(true);
        return thread;
    });

    public void execute(Runnable job) {
        worker.execute(job);
    }
}
