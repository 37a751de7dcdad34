/*
 * Base for jobs with states 1 (stopped), 2 (started) and 3 (fetching), run on the caller's thread
 * by execute or on a new thread by startAsync. execute calls doInBackground, then fetchData, then
 * onCleanup and onComplete, and prints any exception so the job still returns to stopped. stop
 * sets a flag that subclasses poll through isStopRequested, then calls onStop and interrupts the
 * running thread. setState passes each state change to the registered StateListeners while holding
 * lock.
 */
package app.cache;

import java.util.LinkedList;
import java.util.List;

public abstract class StateWorker {
    static final String TAG = "ejs";
    protected String name;
    /**
     * Iterated inside lock by setState, so each listener is called while the lock is held.
     */
    protected List<StateListener> listeners = new LinkedList<StateListener>();
    protected String statusMessage;
    private String errorMessage;
    private String sourceUrl;
    private Thread worker;
    /**
     * Starts at 1, so a new worker can be executed or started at once.
     */
    private int state = 1;
    private boolean stopRequested = false;
    private boolean aborted = false;
    private long startedAt = 0;
    private boolean completed = false;
    protected Object data = null;
    protected Object lock = new Object();

    public StateWorker(String name) {
        this.name = name;
    }

    // Runs on the worker thread before fetchData
    protected String doInBackground() {
        return null;
    }

    /**
     * Runs the job synchronously on the calling thread. Returns an error string, or null, or the
     * result of doInBackground or fetchData; an exception thrown by either gives its text.
     */
    public String execute() {
        String result = null;
        synchronized (lock) {
            // The check and the move to state 2 share one lock, so of two concurrent calls only
            // one gets past it.
            if (getState() != 1)
                return "State must be stopped";

            stopRequested = false;
            aborted = false;
            errorMessage = null;
            // Recorded so that stop() can interrupt the thread doing the work.
            worker = Thread.currentThread();
            startedAt = 0;
            errorMessage = null;
            sourceUrl = null;
            statusMessage = null;
            completed = false;
            setState(2);
        }

        try {
            result = doInBackground();
            // fetchData runs only when doInBackground returned null and no stop was requested;
            // otherwise doInBackground's value is the result.
            if (result == null && !isStopRequested()) {
                setState(3);
                result = fetchData();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = "" + ex;
        }

        try {
            onCleanup();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            synchronized (lock) {
                completed = true;
                // State returns to 1 before onComplete, so onComplete may restart the job, because
                // startAsync requires state 1.
                setState(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            onComplete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A restart from onComplete has set worker to its new thread, which stop() must still reach.
        if (worker == Thread.currentThread())
            worker = null;

        return result;
    }

    protected void onCleanup() {
    }

    protected void onComplete() {
    }

    protected String fetchData() {
        return null;
    }

    /**
     * Returns null once the thread starts, not when the job ends; execute repeats the state check
     * on the new thread.
     */
    public String startAsync() {
        if (getState() != 1)
            return "State must be stopped";

        worker = new Thread() {
            @Override
            public void run() {
                execute();
            }
        };
        worker.start();

        return null;
    }

    /**
     * stopRequested stays true after the job ends, until the next execute resets it.
     */
    public String stop() {
        if (getState() == 1)
            return "Already stopped";

        stopRequested = true;
        onStop();
        Thread current = worker;
        if (current != null)
            current.interrupt();

        return null;
    }

    protected void onStop() {
    }

    public int getState() {
        return state;
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    protected void logInfo(String s) {
        Log2.info(TAG, "" + s);
    }

    protected void setState(int aState) {
        Log2.verbose(TAG, name + " state: " + state + " => " + aState);
        // notifyAll wakes any thread waiting on lock for a state change.
        synchronized (lock) {
            state = aState;
            lock.notifyAll();

            // 1: stopped, 2: started, 3: fetching, 4: finished
            for (StateListener listener : listeners) {
                switch (aState) {
                    case 1:
                        listener.onIdle();
                        break;
                    case 2:
                        listener.onStarted();
                        break;
                    case 3:
                        listener.onFetching();
                        break;
                    case 4:
                        listener.onFinished();
                        break;
                }
            }
        }
    }

    public interface StateListener {
        void onIdle();

        void onStarted();

        void onFetching();

        void onProgress(String aMessage, int pct);

        void onFinished();
    }
}
