/*
 * Turns a StreamTheWorld source into a PLS playlist URL and delegates to PlsResolver. The source
 * may be a bare callsign, a direct .pls address, or an http(s) address whose query carries mount=.
 * The resolved callsign goes into the provisioning PLS template.
 */
package app.cache;

import java.net.URL;

public class StreamTheWorldResolver implements Resolver
{
    private Resolver<Result> delegate = null;
    private String source;

    @Override
    public Object call() throws Exception {
        return resolve();
    }

    public StreamTheWorldResolver(String source)
    {
        this.source = source;
    }
    
    public Result resolve()
        throws Exception
    {
        // Lowercasing is used only for the scheme and extension checks. The original source keeps
        // its case wherever it is used.
        String lower = source.toLowerCase();
        boolean isHttp = lower.startsWith("http://");
        String plsUrl = null;
        String callsign;
        if (!isHttp && !lower.startsWith("https://")) {
            // A bare value is taken as the callsign itself
            callsign = source;
        } else if (lower.endsWith(".pls")) {
            plsUrl = source;
            callsign = null;
        } else {
            callsign = StringUtil.between(new URL(source).getQuery(), "mount=", "&");
        }
        if (plsUrl == null)
        {
            if (callsign == null) {
                throw new Exception("Failed to find callsign");
            }
            plsUrl = "http://provisioning.streamtheworld.com/pls/ZZXXC_1.pls".replace("ZZXXC_1", callsign);
        }
        delegate = new PlsResolver(plsUrl);
        return delegate.call();
    }
}
