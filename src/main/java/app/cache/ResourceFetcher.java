/*
 * Finds the current version of a file named <prm>-<version> in a group directory of the cache
 * store. fetchLocal returns the newest local file; fetchLatest returns it while it is unexpired
 * and otherwise consults the group's saved index, downloading a new index when none is saved or it
 * has expired. referIndex compares the index's version with the local one and downloads the file
 * only when the index's is greater as a string.
 */
package app.cache;

import java.io.File;

public class ResourceFetcher implements FetchApi {

    private static final String TAG = "epc";

    /**
     * Passed to CachedFile for each local file found; downloaded files get the same 3600.
     */
    private int localMaxAge = 3600;

    private CacheStore cacheSource;

    public ResourceFetcher(CacheStore cacheSource) {
        this.cacheSource = cacheSource;
    }

    @Override
    public FetchResult fetchLocal(String chnGrpId, String prm) {
        Log2.enter(TAG, "fetchLocal");
        Log2.debug(TAG, "prm=" + prm);
        CachedFile result = loadLocal(chnGrpId, prm);
        Log2.debug(TAG, "ret=" + result);
        Log2.exit();
        return result;
    }

    @Override
    public FetchResult fetchLatest(String chnGrpId, String prm,
                                   RequestConfigurer condConfig) {
        Log2.enter(TAG, "fetchLatest");
        Log2.debug(TAG, "prm=" + prm);
        try {
            // retrieve local (i.e. disk) copy; check if fresh and valid
            CachedFile localCacheResult;
            long now = System.currentTimeMillis();
            localCacheResult = loadLocal(chnGrpId, prm);
            // Only a local copy whose expiry still lies ahead of the current time in milliseconds
            // returns early.
            if (localCacheResult != null
                    && localCacheResult.getExpiry() > now) {
                Log2.debug(TAG, "fresh copy found");
                return localCacheResult;
            }

            // check if expired local or no local exists; try fetching index
            CacheIndex index;
            index = cacheSource.openIndex(chnGrpId);
            // A missing or expired saved index triggers a download through the CacheStore;
            // otherwise the saved one is used without the network.
            if (index == null || index.getExpiry() < now) {
                Log2.debug(TAG, "need new index: old=" + index);

                return fetchFromIndex(chnGrpId, prm, condConfig);

            } else {// we got a fresh index; check if an update is needed
                Log2.debug(TAG, "fresh index, comparing: " + index);
                return referIndex(index, localCacheResult, chnGrpId, prm,
                        condConfig);
            }
        } finally {
            Log2.exit();
        }
    }

    private FetchResult fetchFromIndex(String chnGrpId, String prm,
                                       RequestConfigurer condConfig) {
        Log2.debug(TAG, "do_fetchIndex_retry");
        // getIndex may give null, in which case referIndex finds no remote version and falls back
        // to the local copy.
        CacheIndex attempt = cacheSource.getIndex(chnGrpId, condConfig);
        Log2.debug(TAG, "fetch idx=" + attempt);
        CachedFile localCacheResult =
                loadLocal(chnGrpId, prm);

        return referIndex(attempt, localCacheResult, chnGrpId, prm,
                condConfig);
    }

    private FetchResult referIndex(CacheIndex index, CachedFile localCacheResult,
                                   String chnGrpId, String prm,
                                   RequestConfigurer condConfig) {
        Log2.debug(TAG, "do_referIndex");
        CachedFile ret;
        // A null index or a missing line gives a null remote version.
        String remote = findRemoteVersion(index, prm);
        String local =
                (localCacheResult == null) ? null : localCacheResult.getVersion();

        Log2.debug(TAG, "do_referIndex rem=" + remote + " loc=" + local);

        // An expired local copy is touched with the current time before it can be returned below.
        if (local != null
                && localCacheResult.getExpiry() < System.currentTimeMillis()) {
            localCacheResult.touch(System.currentTimeMillis());
        }

        if (remote == null) {
            if (local == null) {
                ret = null;
            } else {
                // don't throw exception if index missing; instead return
                // whatever we have in disk cache
                Log2.debug(TAG, "Warning: entry missing from fresh index: "
                        + local);
                ret = localCacheResult;
            }
        } else if (local == null) {
            ret = fetchFile(chnGrpId, prm, remote, condConfig);
        } else {
            // Versions compare as strings. Example: remote 0003 against local 0002 is positive and
            // downloads; equal versions return the local file, and a negative result also keeps
            // the local file.
            int comparison = remote.compareTo(local);
            if (comparison == 0) {
                ret = localCacheResult;
            } else if (comparison > 0) {
                ret = fetchFile(chnGrpId, prm, remote, condConfig);
            } else {
                // local version newer than index; log a warning and return
                // the existing file
                Log2.debug(TAG,
                        "Warning: local version newer than index: "
                                + local);
                ret = localCacheResult;
            }
        }

        return ret;
    }

    private CachedFile fetchFile(String chnGrpId, String prm, String remote,
                                 RequestConfigurer condConfig) {
        Log2.debug(TAG, "do_fetchFile");
        // Example: group 12, prm 12-5 and remote 7 request 12/12-5-7; a null file gives a null
        // result.
        File toLoad = cacheSource.getFile(chnGrpId + "/" + prm + "-"
                + remote, condConfig);
        return (toLoad == null) ? null : new CachedFile(toLoad, 3600);
    }

    private CachedFile loadLocal(String chnGrpId, String prm) {
        CachedFile result;
        File cacheDir = cacheSource.getCacheDir();
        File chnDir = new File(cacheDir, chnGrpId);
        if (!chnDir.exists()) {
            result = null;
        } else {
            String[] localMatches =
                    StreamUtil.listWithPrefix(chnDir, prm + "-");
            if (localMatches == null || localMatches.length == 0) {
                result = null;
            } else {
                // All but the last two matches are deleted and the last is returned, so this
                // relies on the order listWithPrefix gives. Example: four matches delete the first
                // two and return the fourth.
                if (localMatches.length > 2) {
                    for (int idx = 0; idx < localMatches.length - 2; idx++) {
                        new File(chnDir, localMatches[idx]).delete();
                    }
                }
                String localSrc =
                        chnDir.getAbsolutePath() + "/"
                                + localMatches[localMatches.length - 1];
                File existing = new File(localSrc);
                result = new CachedFile(existing, localMaxAge);

            }
        }
        return result;
    }

    private String findRemoteVersion(CacheIndex index, String chnId) {
        if (index == null) {
            return null;
        }
        String searchHeader = chnId + "-";
        for (String line : index.getLines()) {
            Log2.debug(TAG, "line=" + line);
            if (line.startsWith(searchHeader)) {
                int sep = line.lastIndexOf('-');
                if (sep == searchHeader.length() - 1 && sep != line.length()) {
                    return line.substring(sep + 1);
                }
            }
        }
        return null;
    }
}
