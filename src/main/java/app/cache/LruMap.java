package app.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A memory cache that keeps the most recently used entries, at most maxSize of them.
 */
public class LruMap<K, V> implements MemoryCache<K, V> {
	private int maxSize = 100;
	/**
	 * Access order (true): get moves an entry to the end, so the first entry in iteration is the
	 * least recently used.
	 */
	private final Map<K, V> map = new LinkedHashMap<K, V>(16, 0.75F, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			// At most one entry goes per put; setMaxSize removes the rest after shrinking.
			return size() > maxSize;
		}
	};

	public synchronized void put(K key, V value) {
		map.put(key, value);
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized void clear() {
		map.clear();
	}

	/** Drops the least recently used entries beyond the new size. */
	public synchronized void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
		while (map.size() > maxSize) {
			map.remove(map.keySet().iterator().next());
		}
	}
}
