/*
 * Fetches the request's URL and returns the text found between the begin and end request
 * properties as a single stream URL. A missing stream gives null. If no text is found, "E" is
 * thrown after the reader is closed.
 */
package app.cache;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class TokenScrapeResolver implements Resolver
{
    private static final String TAG = "eqq";
    private Request request;

    @Override
    public Object call() throws Exception {
        return resolve();
    }

    public TokenScrapeResolver(Request request)
    {
        this.request = request;
    }
    
    public Result resolve()
    throws Exception
    {
        InputStream inputStream = new HttpFetcher(request.getUrl()).open();
        if (inputStream == null) {
            return null;
        }
        
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        try
        {
            Properties properties = request.getProperties();
            // Both markers come from the request's properties, and one readBetween call scans the
            // whole page for them.
            String streamUrl = StringUtil.readBetween(bufferedReader, properties.getProperty("begin"), properties.getProperty("end"));
            if (streamUrl != null)
            {
                return new UrlResult(new String[] { streamUrl }, -1L);
            }
        }
        finally
        {
            bufferedReader.close();
        }
        throw new Exception("E");
    }
}
