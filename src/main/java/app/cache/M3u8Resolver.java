/*
 * Picks one media URL out of an M3U8 playlist. The request URL names both the entry index and the
 * playlist address. The playlist is fetched and every non-blank line that is not a # tag is kept,
 * with relative paths made absolute against the playlist's directory. The entry at the requested
 * index is returned with the request's properties as headers. A missing stream or an empty list
 * gives null.
 */
package app.cache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class M3u8Resolver implements Resolver
{
    private Request request;
    private String playlistUrl;

    @Override
    public Object call() throws Exception {
        return resolve();
    }

    public M3u8Resolver(Request request)
    {
        this.request = request;
        playlistUrl = request.getUrl();
    }
    
    public Result resolve()
    throws Exception
    {
        // Format is "<index>*<playlist url>"; a negative index counts from the end
        int k = playlistUrl.indexOf('*');
        if (k == -1) {
            throw new Exception("E1");
        }
        // A prefix that is not a number throws NumberFormatException out of resolve.
        int m = Integer.parseInt(playlistUrl.substring(0, k));
        String listUrl = playlistUrl.substring(k + 1);
        String baseUrl = listUrl.substring(0, listUrl.lastIndexOf("/"));
        InputStream inputStream = null;
        HttpFetcher httpFetcher = new HttpFetcher(listUrl, null);
        List localList = new ArrayList<>();
        try
        {
            inputStream = httpFetcher.open();
            if (inputStream == null) {
                return null;
            }
            BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            for (;;)
            {
                String line = localBufferedReader.readLine();
                if (line == null) {
                    break;
                }
                line = line.trim();
                if (line.length() == 0 || line.charAt(0) == '#') {
                    continue;
                }
                if ((!line.startsWith("http:")) && (!line.startsWith("https:")))
                {
                    line = baseUrl + "/" + line;
                }
                localList.add(line);
            }
        }
        finally
        {
            // Both the stream and the fetcher are closed even when reading fails.
            StreamUtil.close(inputStream);
            httpFetcher.close();
        }
        if (localList.size() <= 0) {
            return null;
        }
        // With 3 entries, -1 becomes 2, the last entry. -5 becomes -2, which is out of range and
        // so falls back to entry 0, as does an index of 7.
        if (m < 0) {
            m += localList.size();
        }
        String[] urls = { (String) localList.get(m < 0 || m >= localList.size() ? 0 : m) };
        UrlResult result = new UrlResult(urls, -1L);
        result.setHeaders(request.getProperties());
        return result;
    }
}
