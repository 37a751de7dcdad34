/*
 * Passes the request's URL through unchanged as a single-entry UrlResult. It copies the request's
 * properties onto the result as headers. A null URL throws.
 */
package app.cache;

public class DirectResolver implements Resolver
{
    private static final String TAG = "eqh";
    private Request request;

    @Override
    public Object call() throws Exception {
        return resolve();
    }

    public DirectResolver(Request request)
    {
        this.request = request;
    }
    
    public Result resolve()
    throws Exception
    {
        String str = request.getUrl();
        if (str == null) {
            throw new Exception("Null url");
        }
        // The second argument is Long.MAX_VALUE here, where the other resolvers pass -1L or a
        // timestamp.
        UrlResult result = new UrlResult(new String[]{str}, Long.MAX_VALUE);
        result.setHeaders(request.getProperties());
        return result;
    }
}
