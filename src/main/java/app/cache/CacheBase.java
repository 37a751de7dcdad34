package app.cache;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * A loading cache of two levels over a memory cache. A load tries loadValue (local files) on the
 * memory policy's worker, then fetchValue (the mirrors) on the disk policy's worker, and keeps
 * the result through storeValue. Each level's callback hears a load queued and how it ended; the
 * caller's callback hears the value or the last error. A key already loading (isSameKey) is not
 * loaded twice: its caller waits for the same result.
 */
public abstract class CacheBase<K, V> {

    private MemoryCache<Object, Object> heap;
    private CachePolicy memoryPolicy;
    private CachePolicy diskPolicy;
    private ResultCallback<V> localCallback;
    private ResultCallback<V> remoteCallback;
    private final List<Load> loading = new ArrayList<Load>();

    public CacheBase(MemoryCache<Object, Object> heap, CachePolicy memoryPolicy, CachePolicy diskPolicy) {
        this.heap = heap;
        this.memoryPolicy = memoryPolicy;
        this.diskPolicy = diskPolicy;
    }

    protected abstract V loadValue(K key) throws FileNotFoundException;

    protected abstract V fetchValue(K key, RequestConfigurer cfg) throws FetchException;

    protected abstract void storeValue(MemoryCache<Object, Object> imm, K key, V value);

    protected abstract boolean isSameKey(K ref, K chn);

    /** The callbacks of the local level and of the remote level; either may be null. */
    public void setCallbacks(ResultCallback<V> local, ResultCallback<V> remote) {
        localCallback = local;
        remoteCallback = remote;
    }

    /** Gives back memory: every value kept is dropped. */
    public void trim(int level) {
        // The level is ignored; any trim clears the whole memory cache.
        heap.clear();
    }

    public void load(K key, ResultCallback<V> callback) {
        Load job = null;
        synchronized (loading) {
            for (Load other : loading) {
                if (isSameKey(other.key, key)) {
                    job = other;
                }
            }
            // A load already running for this key takes the callback; the level callbacks hear
            // nothing new.
            if (job != null) {
                job.add(callback);
                return;
            }
            job = new Load(key);
            job.add(callback);
            loading.add(job);
        }
        // Queued is announced outside the lock, before the local worker gets the job.
        queued(localCallback);
        memoryPolicy.execute(job::loadLocal);
    }

    private void queued(ResultCallback<V> level) {
        if (level != null) {
            level.onState(LoadState.QUEUED);
        }
    }

    /**
     * A null value counts as failure, even when error is null too.
     */
    private void report(ResultCallback<V> callback, V value, Exception error, boolean immediate) {
        if (callback == null) {
            return;
        }
        if (value != null) {
            callback.onSuccess(value);
        } else {
            callback.onError(error, immediate);
        }
    }

    /**
     * One load of one key; it stays in loading from load() until finish.
     */
    private class Load {
        final K key;
        final List<ResultCallback<V>> callbacks = new ArrayList<ResultCallback<V>>();

        Load(K key) {
            this.key = key;
        }

        void add(ResultCallback<V> callback) {
            if (callback != null) {
                callbacks.add(callback);
            }
        }

        void loadLocal() {
            V value = null;
            Exception error = null;
            try {
                value = loadValue(key);
            } catch (Exception e) {
                error = e;
            }
            // A local hit ends the load here; the remote level is never queued for it.
            if (value != null) {
                finish(value, null);
                report(localCallback, value, null, true);
            } else {
                // On a miss the remote level hears queued before the local level hears the error,
                // which may be null when loadValue returned null without throwing.
                queued(remoteCallback);
                report(localCallback, null, error, false);
                diskPolicy.execute(this::fetchRemote);
            }
        }

        void fetchRemote() {
            V value = null;
            Exception error = null;
            try {
                value = fetchValue(key, null);
            } catch (Exception e) {
                error = e;
            }
            // A fetch giving neither value nor error still ends as an error, so waiting callers
            // always hear one of the two.
            if (value == null && error == null) {
                error = new FileNotFoundException(String.valueOf(key));
            }
            finish(value, error);
            report(remoteCallback, value, error, true);
        }

        void finish(V value, Exception error) {
            // Called on failure too, with a null value.
            storeValue(heap, key, value);
            synchronized (loading) {
                // Leaves the list before reporting, so a load of this key started from a callback
                // begins afresh instead of joining this one.
                loading.remove(this);
            }
            // Nothing can join after the removal above, so the list is read without the lock.
            for (ResultCallback<V> callback : callbacks) {
                report(callback, value, error, true);
            }
        }
    }
}
