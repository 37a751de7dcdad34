/*
 * Keeps a disk cache under rootDir and downloads missing files and indexes from a list of mirror
 * base URLs. Files are saved under FILE and indexes under INDEX, each written to a randomly named
 * temporary file and then renamed into place. Each fetch starts at the next mirror in turn and
 * skips mirrors that recently failed with code 4. When every mirror reports a file missing, a flag
 * file under FLAG makes further requests for that name fail for 60 seconds. Indexes are decrypted
 * with key and read as trimmed lines into a FileCacheIndex.
 */
package app.cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.NoSuchPaddingException;

public class MirroredFileCache implements CacheStore {


    private static final String TAG = "epb";
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * One counter per mirror, in the same order as mirrors; a value above zero means the mirror is
     * skipped on its next visits.
     */
    protected AtomicInteger mirrorErrors[];
    protected File rootDir;
    protected String key;
    protected File fileDir;
    protected File indexDir;
    protected File flagDir;
    /**
     * Chooses the _index-bak file over _index in both openIndex and fetchIndex.
     */
    protected boolean useBackupIndex = false;
    protected String mirrors[];
    /**
     * When set, a not-found download leaves a flag file and flagged names are refused for 60
     * seconds.
     */
    private boolean floodProtectEnabled = true;
    /**
     * Index of the mirror that the next openStream call tries first.
     */
    private int nextMirror = 0;
    private Properties properties = new Properties();


    public MirroredFileCache(String[] mirrors, File rootDir, String key) {

        // The array is cloned so adding a trailing slash leaves the caller's array unchanged. Each
        // mirror must be non-empty, since charAt(len - 1) is read.
        this.mirrors = mirrors.clone();

        for (int idx = 0; idx < this.mirrors.length; idx++) {
            int len = this.mirrors[idx].length();
            if (this.mirrors[idx].charAt(len - 1) != '/') {
                this.mirrors[idx] += "/";
            }
        }

        this.mirrorErrors = new AtomicInteger[mirrors.length];
        for (int idx = 0; idx < mirrorErrors.length; idx++) {
            this.mirrorErrors[idx] = new AtomicInteger(0);
        }

        this.rootDir = rootDir;
        this.key = key;

        // FILE is also the directory getCacheDir returns, so cached reads and downloads share one
        // tree.
        fileDir = new File(rootDir, "FILE");
        indexDir = new File(rootDir, "INDEX");
        flagDir = new File(rootDir, "FLAG");
    }


    @Override
    public File getCacheDir() {
        return fileDir;
    }

    @Override
    public File getFile(String fileName, RequestConfigurer condConfig) {
        // A null condConfig leaves the request parameters at their defaults.
        RequestParams prm = new RequestParams();
        if (condConfig != null) {
            condConfig.configure(prm);
        }
        return fetchToFile(fileName, fileDir, prm);
    }


    @Override
    public CacheIndex getIndex(String fileName,
                               RequestConfigurer condConfig) {
        RequestParams prm = new RequestParams();
        if (condConfig != null) {
            condConfig.configure(prm);
        }
        return fetchIndex(fileName, indexDir, prm);
    }

    @Override
    public CacheIndex openIndex(String indexName) {

        // Reads only an index already on disk, at INDEX/<name>/_index; a missing or unreadable
        // file gives null instead of an exception.
        String suffix = (useBackupIndex ? "_index-bak" : "_index");
        File indexFile = new File(indexDir, indexName + "/" + suffix);
        CacheIndex result;
        if (indexFile.exists()) {
            try {
                List<String> lines = readLines(indexFile, key);
                result = new FileCacheIndex(indexFile, 120, lines);
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }


    protected File fetchToFile(String fileName, File rootDir,
                               RequestParams prm) {

        File result;

        // A flagged name sleeps 500 ms and then throws code 2 without touching the network; an
        // interrupt during the sleep is re-asserted on the thread.
        if (floodProtectEnabled && isFlagged(fileName)) {

            Log2.debug(TAG, "floodProtect sleep");
            try {
                Thread.sleep(500);
            } catch (Exception ie) {
                Thread.currentThread().interrupt();
            }
            throw new FetchException(2,
                    "Flood protect flagged");
        }

        // FetchExceptions from openStream propagate to the caller; null means no mirror had the
        // file.
        InputStream stream = openStream(fileName, prm);

        if (stream == null) {

            // Not found is recorded as a flag, so requests for this name during the next 60
            // seconds are refused.
            if (floodProtectEnabled) {
                try {
                    setFlag(fileName);
                } catch (IOException e) {
                    throw new FetchException(8,
                            "Failed to save flag file");
                }
            }
            result = null;
        } else {

            // A random suffix gives each download its own temp file. Example: ico/12/12-5
            // downloads to ico/12/12-5_<nonce>.tmp and is then renamed to ico/12/12-5.
            long nonce = RANDOM.nextLong();

            File partial = new File(rootDir, fileName + "_" + nonce + ".tmp");

            File saveFile = new File(rootDir, fileName);
            try {

                StreamUtil.copyTo(stream, partial);

                // Only a fully copied file is renamed into place, so the final name never holds a
                // partial copy; on any failure the temp file is deleted and code 8 is thrown.
                if (!partial.renameTo(saveFile)) {
                    throw new IOException("Failed rename to " + saveFile);
                }

                result = saveFile;
            } catch (IOException e) {

                partial.delete();

                throw new FetchException(8,
                        "Failed save file", e);
            } finally {
                StreamUtil.closeQuietly(stream);
            }

        }

        return result;
    }


    private InputStream openStream(String fileName, RequestParams prm) {
        // At least one mirror is required, since the rotation takes a modulo by the count.
        // Example: with 3 mirrors and nextMirror 1, this call tries 1, 2, 0 and the next call
        // starts at 2.
        int srvCount = mirrors.length;
        int nxtSvr = nextMirror;
        nextMirror = (nxtSvr + 1) % srvCount;

        FetchException lastErr = null;
        for (int retry = 0; retry < srvCount; retry++) {
            int idx = (nxtSvr + retry) % srvCount;
            String host = mirrors[idx];
            String url;
            // Mirrors end with a slash, so a leading slash on the name is dropped to avoid
            // doubling it.
            if (fileName.startsWith("/")) {
                url = host + fileName.substring(1);
            } else {
                url = host + fileName;
            }

            // getAndDecrement both tests and counts down: after a code 4 sets 30, the next 30
            // visits see 30 down to 1 and skip, and the visit after that sees 0 and fetches.
            if (mirrorErrors[idx].getAndDecrement() <= 0) {

                InputSource source = newFetch(url);
                // The subclass hook and the request parameters both see the source before it is
                // opened.
                onFetched(source);

                prm.record(source);
                try {
                    Log2.info(TAG, "DL (retry=" + (retry + 1) + " : " + url);

                    InputStream stream = source.open();
                    // A null stream means not found on this mirror, and the loop moves on to the
                    // next one.
                    if (stream != null) {
                        Log2.info(TAG, "     Found");
                        return stream;
                    } else {

                        Log2.info(TAG, "     Not Found");
                    }
                } catch (FetchException fe) {
                    lastErr = fe;
                    Log2.info(TAG, "     Excp: " + lastErr.getMessage());

                    // Only code 4 benches the mirror; other errors are remembered, but the mirror
                    // is tried again next time.
                    if (lastErr.getCode() == 4) {
                        mirrorErrors[idx].set(30);
                    }
                }
            } else {

                // A skipped mirror counts as an error, so a call that skipped any mirror and found
                // nothing throws rather than returning null.
                lastErr = new FetchException(2,
                        "Skipped due to prev error");
            }
        }

        // The last error is thrown even if later mirrors reported not found; null comes back only
        // when every mirror answered with no stream.
        if (lastErr != null) {

            throw lastErr;
        }
        return null;
    }

    private CacheIndex fetchIndex(String fileName, File rootDir,
                                  RequestParams prm) {

        // A trailing slash is added so the index lands inside the directory. Example: 12 becomes
        // 12/_index, or 12/_index-bak with useBackupIndex.
        if (fileName.charAt(fileName.length() - 1) != '/') {
            fileName += "/";
        }
        String indexName = fileName
                + (useBackupIndex ? "_index-bak" : "_index");
        File indexFile = fetchToFile(indexName, rootDir, prm);
        CacheIndex result;
        if (indexFile == null) {
            result = null;
        } else {

            try {
                List<String> lines = readLines(indexFile, key);
                result = new FileCacheIndex(indexFile, 120, lines);
            } catch (Exception e) {
                // Unlike openIndex, a parse or decryption failure here is thrown with code 8.
                throw new FetchException(8,
                        "Error parsing index", e);
            }
        }

        return result;
    }

    /**
     * No-op hook, called with each source before it is opened, for subclasses to override.
     */
    protected void onFetched(InputSource source) {
    }

    private List<String> readLines(File indexFile, String key)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException {
        BufferedReader in = null;
        InputStream stream = null;
        try {
            stream = new FileInputStream(indexFile);
            // Lines are read from the decrypted stream with the platform default charset and
            // trimmed. Closing both in finally also covers a decrypt failure, when stream still
            // holds the file stream.
            stream = StringDecoder.decrypt(key, stream);
            Reader buffer = new InputStreamReader(stream);
            in = new BufferedReader(buffer);
            List<String> result = new LinkedList<String>();
            String line;
            while ((line = in.readLine()) != null) {
                result.add(line.trim());
            }
            return result;
        } finally {
            StreamUtil.closeQuietly(in);
            StreamUtil.closeQuietly(stream);
        }
    }

    private boolean isFlagged(String fileName) {

        boolean result;
        File flag = getFlagFile(fileName);
        if (flag.exists()) {

            long lastMod = flag.lastModified();
            long ageMs = System.currentTimeMillis() - lastMod;
            Log2.info(TAG, "isFlaged: " + fileName);
            Log2.info(TAG, "    flagFile: " + flag + " elapse =" + ageMs);
            // A flag younger than 60 s blocks the name and an older one is deleted. Example: a
            // flag written 45 s ago returns true, and one written 75 s ago is removed and returns
            // false.
            if (ageMs < 60000) {
                result = true;
            } else {

                flag.delete();
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    private void setFlag(String resource) throws IOException {
        File flag = getFlagFile(resource);
        if (flag.exists()) {
            // Refreshing an existing flag restarts its 60 second window.
            flag.setLastModified(System.currentTimeMillis());
        } else {
            flag.getParentFile().mkdirs();
            flag.createNewFile();
        }
    }

    private File getFlagFile(String resource) {

        int sep = resource.lastIndexOf('/');
        String name;
        // The e- prefix goes on the last path segment. Example: 12/_index maps to
        // FLAG/12/e-_index, while a name with no slash or ending in one gets e- in front of the
        // whole name.
        if (sep == -1 || sep >= resource.length() - 1) {
            name = "e-" + resource;
        } else {
            name = resource.substring(0, sep)
                    + "/e-"
                    + resource.substring(sep + 1, resource.length());
        }
        return new File(flagDir, name);
    }

    private InputSource newFetch(String url) {
        return new ScheduleFeed(url, properties);
    }
}
