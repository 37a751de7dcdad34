/*
 * Fetches a PLS playlist and returns its stream URLs. It keeps the FileN entries read in numbering
 * order and drops repeated URLs. The result is marked valid for 30 minutes from now. A missing
 * stream gives null, and a playlist with no usable entries throws.
 */
package app.cache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PlsResolver implements Resolver
{
    private HttpFetcher fetcher = null;
    private String url;

    @Override
    public Object call() throws Exception {
        return resolve();
    }

    public PlsResolver(String url)
    {
        this.url = url;
    }
    
    public Result resolve()
    throws Exception
    {
        InputStream inputStream = new HttpFetcher(url).open();
        if (inputStream == null) {
            return null;
        }
        
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        List localArrayList = new ArrayList<>();
        // k is the number of the next expected entry. An entry is only accepted when its key is
        // File1, then File2, and so on. For example, with File1 then File3, only File1 is taken,
        // because File3 never matches File2.
        int k = 1;
        for (;;)
        {
            String str = bufferedReader.readLine();
            if (str == null) {
                break;
            }
            str = str.trim();
            int i = str.length();
            if (i != 0)
            {
                int j = str.indexOf('=');
                String key = "File" + k;
                // The key comparison ignores case. The test j < i - 1 requires at least one
                // character after the '='.
                if ((j != -1) && (str.substring(0, j).equalsIgnoreCase(key)) && (j < i - 1))
                {
                    String entry = str.substring(j + 1).trim();
                    // A repeated URL is skipped, but k still advances, so the entries after it
                    // keep matching.
                    if (!localArrayList.contains(entry)) {
                        localArrayList.add(entry);
                    }
                    k += 1;
                }
            }
        }
        bufferedReader.close();
        if (localArrayList.size() == 0) {
            throw new Exception("Failed");
        }
        // Result stays valid for 30 minutes
        return new UrlResult((String[])localArrayList.toArray(new String[0]), System.currentTimeMillis() + 1800000L);
    }
}
