/*
 * Builds the CacheStore that getCache returns, once, in the constructor. The store is a
 * MirroredFileCache kept in the file cache_b under the RemoteMgr storage directory, with two
 * mirror addresses and the default MirrorSettings.
 */
package app.cache;

import java.io.File;

public class CacheManager implements CacheProvider
{
    private CacheStore cache;

    public CacheManager(Storage storage)
    {
        File dir = storage.getDirectory("RemoteMgr");
        File file = new File(dir, "cache_b");
        // The older cache file is only marked for removal when the JVM exits, and only if it
        // exists when this object is built.
        this.scheduleDelete(new File(dir, "cache"));
        String[] mirrors = {"", ""};
        try
        {
            mirrors[0] = "https://mirror-one.example/3201";
            mirrors[1] = "https://mirror-two.example/3201";
        }
        catch (Exception e)
        {
        }
        cache = new MirroredFileCache(mirrors, file, MirrorSettings.getDefault());
    }

    private void scheduleDelete(File file)
    {
        if (file.exists())
        {
            file.deleteOnExit();
        }
    }

    @Override
    public CacheStore getCache()
    {
        return cache;
    }
}
