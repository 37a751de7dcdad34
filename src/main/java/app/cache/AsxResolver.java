/*
 * Wraps a Request so that it can run as a Resolver; call() only delegates to resolve().
 */
package app.cache;

public class AsxResolver implements Resolver
{
    private Request request;

    @Override
    public Object call() {
        return resolve();
    }

    public AsxResolver(Request request)
    {
        this.request = request;
    }
    
    public Result resolve()
    {
        return null;
    }
}
