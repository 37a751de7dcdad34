/*
 * Resolves a stream URL that is driven entirely by request properties. The url property names the
 * page to fetch. An optional keyword must be found in the page. A token is then read between begin
 * and end, or after begin when end is absent. The token replaces XXYYZZ in the request's own URL.
 * If a redirectTask property is set, the built URL goes to that task, along with headers taken
 * from properties that start with redirectPrefix. A missing stream gives null, and any other
 * failure throws "E".
 */
package app.cache;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class ScrapeResolver implements Resolver
{
    private static final String TAG = "eqp";
    private Request request;

    @Override
    public Object call() throws Exception {
        return resolve();
    }

    public ScrapeResolver(Request request)
    {
        this.request = request;
    }
    
    public Result resolve()
    throws Exception
    {
        Properties localProperties = request.getProperties();
        // The page is fetched from the url property, not from request.getUrl(). The request URL
        // serves only as the template that receives the token.
        String pageUrl = localProperties.getProperty("url");
        InputStream localInputStream = new HttpFetcher(pageUrl).open();
        Log.d(TAG, "url=" + pageUrl);
        if (localInputStream == null) {
            return null;
        }
        BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localInputStream));
        try
        {
            String keyword = request.getProperties().getProperty("keyword");
            boolean flag = true;
            if (keyword != null) {
                // The keyword search and the token extraction read from the same reader, so
                // extraction only sees what the keyword search leaves.
                flag = StringUtil.containsLine(localBufferedReader, keyword);
            }
            if (flag)
            {
                String begin = localProperties.getProperty("begin");
                String end = localProperties.getProperty("end");
                Log.d(TAG, "begin/end=" + begin + "/" + end);
                String token;
                // Without an end marker, the token is whatever follows begin.
                if (end != null) {
                    token = StringUtil.readBetween(localBufferedReader, begin, end);
                } else {
                    token = StringUtil.readAfter(localBufferedReader, begin);
                }
                Log.d(TAG, "token=" + token);
                if (token != null)
                {
                    String resolvedUrl = request.getUrl().replace("XXYYZZ", token);
                    String redirectTask = localProperties.getProperty("redirectTask");
                    if (redirectTask == null) {
                        return new UrlResult(new String[] { resolvedUrl }, -1L);
                    }
                    String redirectPrefix = localProperties.getProperty("redirectPrefix");
                    Properties redirectHeaders = new Properties();
                    if (redirectPrefix != null)
                    {
                        // Forward prefixed properties to the redirect task without the prefix
                        for (String key : localProperties.stringPropertyNames())
                        {
                            if (key.startsWith(redirectPrefix)) {
                                redirectHeaders.setProperty(key.substring(redirectPrefix.length()), localProperties.getProperty(key));
                            }
                        }
                    }
                    return callRedirectTask(redirectTask, resolvedUrl, redirectHeaders);
                }
            }
        }
        finally
        {
            localBufferedReader.close();
        }
        // Reached when the keyword is absent or no token was found. The reader has already been
        // closed by the finally block.
        throw new Exception("E");
    }
    
    private Result callRedirectTask(String taskId, String url, Properties headers)
    throws Exception
    {
        Log.d(TAG, "callRedirectTask url=" + url);
        // yt is the only accepted task id, and any other value throws.
        if (!taskId.equals("yt")) {
            throw new Exception("Invalid task id");
        }
        MediaSource source = new MediaSource();
        source.url = url;
        source.headers = headers;
        // The YouTube task receives the built URL and the forwarded headers, and its result
        // becomes this resolver's result.
        return (Result)new YoutubeTask(source).call();
    }
}
