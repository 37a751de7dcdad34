package app.cache;

/**
 * Values kept in memory by key.
 */
public interface MemoryCache<K, V> {
    void put(K key, V value);

    /**
     * LruMap returns null for a key it never held or has evicted.
     */
    V get(K key);

    void clear();
}
