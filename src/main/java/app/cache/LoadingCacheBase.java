package app.cache;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads values by key through fetchValue on the policy's worker; the subclass keeps them. A key
 * that is already loading is not fetched twice.
 */
public abstract class LoadingCacheBase<K, V> {
    protected final CachePolicy policy;
    /**
     * Synchronized because load adds keys on the caller's thread and the worker removes them.
     */
    private final Set<K> loading = Collections.synchronizedSet(new HashSet<K>());

    public LoadingCacheBase(CachePolicy policy) {
        this.policy = policy;
    }

    protected abstract V fetchValue(K key, RequestConfigurer configurer);

    public void load(final K key, final RequestConfigurer configurer) {
        // add returns false while the key is loading, so a second call returns without queueing
        // another fetch.
        if (!loading.add(key))
            return;
        policy.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchValue(key, configurer);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Removed in finally, so a fetch that fails or throws lets the key be loaded
                    // again.
                    loading.remove(key);
                }
            }
        });
    }
}
