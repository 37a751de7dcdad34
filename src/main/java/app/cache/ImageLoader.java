/*
 * Loads icon bitmaps by key string, first from the shared memory cache and otherwise through
 * MemoryBitmapCache, which reads the disk cache directory, then storage, and can fetch through the
 * CacheStore. An icon on disk is either a bitmap or an index naming a second image, and loadBitmap
 * handles the index form. Every file path has the form ico/<group>/<key>, where the group is the
 * key's text before its first dash. Two LoadCallbacks count pending, finished and failed loads per
 * level under one lock, and listeners are told when a level's pending count reaches zero.
 */
package app.cache;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoader implements ImageCache, ImageProvider {

    private static final String TAG = "enx";
    /**
     * While false, openStorageStream wraps every stream it opens in a DecodingStream keyed by the
     * item name.
     */
    private static boolean encrypted = false;
    /**
     * Shared with bitmapCache: storeValue puts each loaded ImageKey here under its key string, and
     * load reads it back and casts it to ImageKey.
     */
    MemoryCache<Object, Object> memory;
    /**
     * Guards the three count arrays below, each indexed by level, 0 or 1.
     */
    private Object lock = new Object();
    private int[] pendingCounts = {0, 0};
    private int[] doneCounts = {0, 0};
    private int[] failCounts = {0, 0};
    /**
     * Level 0 reports through notifyLocalQuiet and level 1 through notifyNetworkQuiet once its
     * loads drain.
     */
    private LoadCallback diskCallback = new LoadCallback(0);
    private LoadCallback networkCallback = new LoadCallback(1);
    private List<LoadListener> listeners = Collections.synchronizedList(
            new LinkedList<LoadListener>());
    private Storage storage;
    private CacheStore cacheStore;
    private MemoryBitmapCache bitmapCache;


    public ImageLoader(MemoryCache<Object, Object> memory,
                       Storage storage,
                       CacheConfig config, CacheStore cacheStore) {
        this.memory = memory;

        this.storage = storage;

        this.cacheStore = cacheStore;

        // Both callbacks are attached so that every load the cache queues and finishes updates the
        // per-level counts.
        bitmapCache = new MemoryBitmapCache(memory,
                config.memoryPolicy(),
                config.diskPolicy());
        bitmapCache.setCallbacks(diskCallback, networkCallback);

    }

    public void addListener(LoadListener listener) {
        listeners.add(listener);
    }

    /**
     * An icon kept in memory is returned at once. Otherwise its load starts and null is
     * returned; the callback hears the icon, or null when none was found.
     */
    @Override
    public IconBitmap load(final String iconKey, int maxWidth, int maxHeight,
                           final IconCallback callback) {
        // A hit is keyed by the icon string alone, so a bitmap cached at any size is returned
        // whatever maxWidth and maxHeight ask for.
        ImageKey hit = (ImageKey) memory.get(iconKey);
        if (hit != null) {
            return new IconBitmap(hit.bitmap);
        }
        // On a miss the requested size travels in the ImageKey; both error and success end in
        // callback.onIcon, and state reports are ignored.
        bitmapCache.load(new ImageKey(iconKey, maxWidth, maxHeight), new ResultCallback<Bitmap>() {
            @Override
            public void onError(Exception e, boolean immediate) {
                callback.onIcon(iconKey, null);
            }

            @Override
            public void onSuccess(Bitmap value) {
                callback.onIcon(iconKey, new IconBitmap(value));
            }

            @Override
            public void onState(LoadState state) {
            }
        });
        return null;
    }


    @Override
    public void trimMemory(int level) {
        bitmapCache.trim(level);
    }

    /**
     * Counts one finished load for a level. When its pending count reaches zero, the done and
     * failed tallies are reset and listeners are told. onState counts each load queued.
     */
    private void finishLoad(int level, boolean success) {

        // Whether this level went quiet is decided under the lock, but listeners are called after
        // it is released so they run without holding it.
        boolean quiet;
        // Only the tally this call changes is passed to listeners; the other stays -1. Example:
        // three pending loads at level 0, two succeed and then one fails; the last call drops
        // pending to 0 and notifies with done -1 and failed 1.
        int done = -1;
        int failed = -1;

        synchronized (lock) {
            pendingCounts[level]--;

            if (success) {
                done = doneCounts[level] + 1;
                doneCounts[level] = done;
            } else {
                failed = failCounts[level] + 1;
                failCounts[level] = failed;
            }

            // Reaching zero resets both tallies, so the next batch counts from one.
            if (pendingCounts[level] == 0) {
                doneCounts[level] = 0;
                failCounts[level] = 0;
                quiet = true;
            } else {
                quiet = false;
            }
        }

        if (quiet) {
            if (level == 0) {
                notifyLocalQuiet(done, failed);
            } else {
                notifyNetworkQuiet(done, failed);
            }
        }

    }

    private InputStream openStorageStream(String chnGrpId, String chnId) {

        // A null or literal "null" group only prints a stack trace; the path is still built and
        // the open still tried.
        if (chnGrpId == null || chnId == null || chnGrpId.equals("null")) {
            RuntimeException ex = new RuntimeException(
                    "chnGrpId=" + chnGrpId + " chnId=" + chnId);
            ex.printStackTrace();
        }
        String fileName = "ico/" + chnGrpId + "/" + chnId;
        InputStream result = null;
        // An exception from storage.openStream is swallowed and null is returned.
        try {
            result = storage.openStream(fileName);
            if (!encrypted) {
                result = new DecodingStream(result, chnId);
            }
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Opens a file from the disk cache dir at the same relative path used for storage opens.
     * Returns null when the file does not exist, and wraps the stream in DecodingStream unless
     * skipDecoding is set.
     */
    private InputStream openCachedStream(String chnGrpId, String chnId,
                                         boolean skipDecoding)
            throws FileNotFoundException {
        File cacheDir = cacheStore.getCacheDir();
        // Example: group 12 and key 12-5 give <cacheDir>/ico/12/12-5, the same relative path that
        // fetchValue passes to getFile.
        String path = "ico/" + chnGrpId + "/" + chnId;

        File cacheFile = new File(cacheDir, path);
        InputStream result;
        if (cacheFile.exists()) {
            result = new FileInputStream(cacheFile);

            if (!skipDecoding) {
                result = new DecodingStream(result, chnId);
            }
        } else {
            result = null;
        }
        return result;
    }


    /**
     * Returns false for every key, so isSameKey compares key strings only.
     */
    private boolean isExpired(ImageKey key, int width, int height) {
        return false;
    }

    private void deleteStaleFile(String chnGrpId, String chnId,
                                 int diskExpirySecs) {
        File cacheDir = cacheStore.getCacheDir();
        String path = "ico/" + chnGrpId + "/" + chnId;
        File staleFile = new File(cacheDir, path);
        if (staleFile.exists()) {
            // Age is in whole seconds since the file last changed. Example: with an expiry of 60,
            // a file written 90 s ago is deleted and one written 30 s ago is kept.
            long ageSecs = (System.currentTimeMillis() - staleFile.lastModified())
                    / 1000;
            if (ageSecs >= diskExpirySecs) {
                staleFile.delete();
            }
        }

    }

    /**
     * Loads a two-part icon: first an index (IconMeta) named by chnId, then the image it names.
     * Mode 0 reads from the disk cache and any other mode reads from storage. Returns null
     * when either part is missing or an IOException occurs.
     */
    private Bitmap loadBitmap(int mode, String chnGrpId, String chnId)
            throws ImageException {

        InputStream idxStream = null;
        InputStream imgStream = null;
        Bitmap result = null;

        try {
            if (mode == 0) {
                idxStream = this.openCachedStream(chnGrpId, chnId, false);
            } else {
                idxStream = this.openStorageStream(chnGrpId, chnId);
            }

            String imageName = null;

            IconMeta idx = null;

            if (idxStream != null) {

                // The parsed index is kept so that applyTo can be applied to the decoded image
                // later.
                idx = IconMeta.parse(idxStream);
                imageName = idx.getName();

            }

            // The image named by the index is read from the same group directory and the same
            // source, disk or storage, as the index itself.
            if (imageName != null) {

                if (mode == 0) {

                    imgStream = openCachedStream(chnGrpId, imageName, false);
                } else {
                    imgStream = openStorageStream(chnGrpId, imageName);
                }

                if (imgStream != null) {

                    Bitmap bmp = decodeStream(imgStream, true);
                    if (bmp != null) {
                        result = idx.applyTo(bmp);
                    } else {

                        // An image that exists but cannot be decoded yields the shared placeholder
                        // rather than null.
                        result = AppContext.instance().bitmaps().placeholder();
                    }

                } else {

                    // When the disk cache holds the index but not its image, a load of the image
                    // name, unsized and with no callback, is queued on bitmapCache and this call
                    // still returns null.
                    if (mode == 0) {

                        ImageKey key = new ImageKey(imageName, -1, -1);
                        bitmapCache.load(key, null);
                    }

                }

            }

        } catch (IOException e) {
            // The IOException is logged and swallowed, leaving the result null.
            e.printStackTrace();
            Log2.log(TAG, 1, "err" + e);
        } finally {
            StreamUtil.closeQuietly(idxStream);
            StreamUtil.closeQuietly(imgStream);
        }

        return result;
    }

    /**
     * Example: 12-5 gives 12. With no dash it returns null, which the callers' path building turns
     * into the text null.
     */
    private String extractGroup(String chnId) {
        int dash = chnId.indexOf('-');
        if (dash == -1) {
            return null;
        } else {
            return chnId.substring(0, dash);
        }
    }

    private void notifyLocalQuiet(int done, int failed) {
        for (LoadListener listener : listeners) {
            listener.onLocalQuiet(done, failed);
        }
    }

    private void notifyNetworkQuiet(int done, int failed) {

        for (LoadListener listener : listeners) {
            listener.onNetworkQuiet(done, failed);
        }
    }

    /**
     * local is forwarded to BitmapDecoder; loadBitmap passes true and MemoryBitmapCache passes
     * false.
     */
    private Bitmap decodeStream(InputStream imgStream, boolean local) {
        return BitmapDecoder.decode(imgStream, 1, local);
    }

    /**
     * Adapts CacheBase to icons: loadValue reads the disk cache and storage, fetchValue goes
     * through the CacheStore, storeValue fills the shared memory map, and isSameKey matches keys.
     */
    class MemoryBitmapCache extends CacheBase<ImageKey, Bitmap> {

        public MemoryBitmapCache(MemoryCache<Object, Object> heap,
                                 CachePolicy mempol,
                                 CachePolicy diskPol) {
            super(heap, mempol, diskPol);
        }


        /**
         * Tries the disk cache first and then storage. For each source it decodes the image
         * directly, and if that fails it tries the index-plus-image form through loadBitmap.
         */
        @Override
        protected Bitmap loadValue(ImageKey chn)
                throws FileNotFoundException {

            String chnGrp = extractGroup(chn.key);

            InputStream imgStream = openCachedStream(chnGrp, chn.key, false);
            // available records that a disk cache file existed; notCorrupt turns false only when a
            // loadBitmap fallback threw, and together they decide the placeholder at the end.
            boolean notCorrupt;
            boolean available;
            Bitmap result;
            if (imgStream != null) {

                result = decodeStream(imgStream, false);
                available = true;
                notCorrupt = (result != null);

                // The direct decode failed, so the same file may be in index form; loadBitmap
                // opens its own streams, and imgStream is only closed later.
                if (!notCorrupt) {
                    try {

                        result = loadBitmap(0, chnGrp, chn.key);
                        notCorrupt = true;
                    } catch (ImageException e) {
                        notCorrupt = false;
                    }
                }

            } else {
                result = null;
                available = false;
                notCorrupt = true;
            }
            // Storage is tried whenever the disk gave nothing, including when the disk file was
            // absent or loadBitmap returned null.
            if (result == null) {

                // The disk stream is closed before the variable is reused for the storage stream.
                StreamUtil.closeQuietly(imgStream);
                imgStream = openStorageStream(chnGrp, chn.key);
                result = decodeStream(imgStream, false);

                if (result == null) {
                    try {
                        result = loadBitmap(1, chnGrp, chn.key);
                    } catch (ImageException e) {
                        notCorrupt = false;
                    }
                }

            }

            StreamUtil.closeQuietly(imgStream);

            // The placeholder is used only when the cache file existed and a fallback threw.
            // Example: such a file last changed two minutes ago is deleted as older than 60 s, one
            // written 10 s ago is kept, and the placeholder is returned either way.
            if (result == null && available && !notCorrupt) {

                final int cacheExpirySecs = 60;
                deleteStaleFile(chnGrp, chn.key, cacheExpirySecs);
                result = AppContext.instance().bitmaps().placeholder();
            }

            return result;
        }

        /**
         * Asks the CacheStore for ico/<group>/<key> and decodes it through DecodingStream; a null
         * file gives a null result. A file that won't decode directly is retried in index form
         * from the disk cache, and an ImageException or an IOException becomes a FetchException
         * with code 8.
         */
        @Override
        protected Bitmap fetchValue(ImageKey key, RequestConfigurer condConfig)
                throws FetchException {

            String chnGrp = extractGroup(key.key);
            String fileName = "ico/" + chnGrp + "/" + key.key;
            File loadFile = cacheStore.getFile(fileName, condConfig);
            Bitmap result;
            if (loadFile != null) {

                try {
                    FileInputStream fileStream = new FileInputStream(loadFile);
                    InputStream imgStream = new DecodingStream(fileStream, key.key);

                    result = decodeStream(imgStream, false);
                    // The stream is closed before the fallback, which opens its own.
                    StreamUtil.closeQuietly(imgStream);

                    if (result == null) {
                        try {
                            result = loadBitmap(0, chnGrp, key.key);
                        } catch (ImageException e) {
                            e.printStackTrace();
                            throw new FetchException(8,
                                    "Invalid ics", e);
                        }
                    }

                } catch (IOException ioe) {
                    throw new FetchException(8,
                            "Failed to load image", ioe);
                }
            } else {
                result = null;
            }
            return result;
        }

        @Override
        protected void storeValue(MemoryCache<Object, Object> imm, ImageKey key,
                                  Bitmap value) {

            // The bitmap rides on the key, and only a non-null one is stored, keyed by string so
            // load finds it regardless of size.
            key.bitmap = value;
            if (value != null) {
                imm.put(key.key, key);
            }

        }

        @Override
        protected boolean isSameKey(ImageKey ref, ImageKey chn) {
            return ref.key.equals(chn.key)
                    && !isExpired(ref, chn.width, chn.height);
        }

    }

    /**
     * Each instance counts for one level. Every onState call, whatever the state, adds one pending
     * load, and each onError or onSuccess removes one through finishLoad.
     */
    class LoadCallback implements ResultCallback<Bitmap> {

        private int level;

        public LoadCallback(int level) {
            this.level = level;
        }

        @Override
        public void onError(Exception exception, boolean immediate) {
            finishLoad(this.level, false);
        }

        @Override
        public void onSuccess(Bitmap value) {
            finishLoad(this.level, true);
        }

        @Override
        public void onState(LoadState state) {
            synchronized (lock) {
                pendingCounts[this.level]++;
            }
        }


    }

}
