/*
 * Caches one text value per key, fetched through NowPlayingService and treated as fresh for 15
 * minutes. lookup returns a fresh value or null, and for a new or stale key asks ValueLoader to
 * load it; fetchValue then stores the result in the key's Entry and tells listeners when it
 * changed. The first lookup also registers a player listener that, on each onStarted call, looks
 * up the group part of the current recording's id.
 */
package app.cache;

import com.wxyz.radio.mgr.RadioSvc;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class NowPlayingCache implements NowPlayingSource {

    private NowPlayingService service;

    /**
     * Entries are created by lookup and filled in by ValueLoader.fetchValue.
     */
    private Map<String, Entry> entries;

    private ValueLoader loader;

    private Set<NowPlayingListener> listeners;

    /**
     * Set by the first lookup, so the player callbacks are registered once.
     */
    private boolean started = false;


    public NowPlayingCache(CacheConfig config, NowPlayingService service) {
        this.service = service;
        this.listeners = Collections.synchronizedSet(new LinkedHashSet<NowPlayingListener>());
        entries = Collections.synchronizedMap(new HashMap<String, Entry>());
        loader = new ValueLoader(config.textPolicy());
    }


    @Override
    public String lookup(String key) {

        if (!started) {
            started = true;
            registerCallbacks();
        }

        String result;
        Entry entry = entries.get(key);
        // A new entry has timestamp -1, so its age exceeds the limit and it is loaded at once.
        if (entry == null) {
            entry = new Entry(key);
            entries.put(key, entry);
        }

        // 15 minutes, or 900000 ms. A stale entry gives null even while it still holds an older
        // value.
        long maxAge = 1000L * 60 * 15;
        long age = System.currentTimeMillis() - entry.timestamp;
        if (age > maxAge) {
            loader.load(key, null);
            result = null;
        } else {
            result = entry.value;
        }
        return result;
    }


    @Override
    public void addListener(NowPlayingListener listener) {
        listeners.add(listener);
    }

    private void notifyListeners(Entry entry) {
        // Listeners are called on an array copy, so the set can change while they run.
        for (NowPlayingListener listener : listeners.toArray(new NowPlayingListener[0])) {
            listener.onValueChanged(entry.key, entry.value);
        }
    }

    /**
     * Example: a recording id of 12-5 looks up 12; an empty recording or an id without a dash does
     * nothing.
     */
    private void refreshGroup(Recording rec) {
        if (!rec.isEmpty()) {
            String chanId = rec.getId();
            int dash = chanId.indexOf('-');
            if (dash != -1) {
                String channelGroup = chanId.substring(0, dash);
                lookup(channelGroup);
            }
        }
    }

    private void registerCallbacks() {
        StateWorker.StateListener groupCache = new StateWorker.StateListener() {

            @Override
            public void onStarted() {
                Recording rec =
                        RadioSvc.player.getCurrentRecording();
                refreshGroup(rec);
            }

            @Override
            public void onIdle() {
            }

            @Override
            public void onProgress(String msg, int pct) {
            }

            @Override
            public void onFetching() {
            }

            @Override
            public void onFinished() {
            }

        };

        RadioSvc.player.addListener(groupCache);

    }

    /**
     * timestamp stays -1 until the first fetch stores a value.
     */
    class Entry {
        public String key;
        public String value = null;
        public long timestamp = -1;


        public Entry(String key) {
            this.key = key;
        }

    }

    class ValueLoader extends LoadingCacheBase<String, String> {


        public ValueLoader(CachePolicy policy) {
            super(policy);
        }

        @Override
        protected String fetchValue(String label,
                                    RequestConfigurer configurer) {

            // The configurer is ignored, and null is passed to the service.
            String result = service.fetchNowPlaying(label, null);
            Entry entry = entries.get(label);
            if (entry != null) {

                String previous = entry.value;

                entry.value = result;
                // The timestamp is renewed even when the value is unchanged, restarting the 15
                // minute window.
                entry.timestamp = System.currentTimeMillis();

                // Listeners hear any changed value, and also any result while the previous value
                // was null, including a second null.
                if (previous == null || !previous.equals(result)) {
                    notifyListeners(entry);
                }
            }
            return result;
        }


    }

}
