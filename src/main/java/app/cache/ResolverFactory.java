/*
 * Chooses a resolver from the request's type code. Types whose resolvers read request properties
 * or headers (asx, m3u8, psr1, psr2, yt and direct) receive the whole Request. The rest receive
 * only the URL string. A null type and any unrecognised type both fall back to DirectResolver,
 * which passes the URL through unchanged.
 */
package app.cache;

public class ResolverFactory
{
    public ResolverFactory() {}
    
    public static Resolver<Result> create(Request request)
    {
        String type = request.getType();
        String url = request.getUrl();
        Resolver resolver;
        // With no type, the URL is taken as already playable.
        if (type == null)
        {
            resolver = new DirectResolver(request);
        }
        else if (type.equals("asx"))
        {
            resolver = new AsxResolver(request);
        }
        else if (type.equals("m3u8"))
        {
            resolver = new M3u8Resolver(request);
        }
        else if (type.equals("pls"))
        {
            resolver = new PlsResolver(url);
        }
        else if (type.equals("psr1"))
        {
            resolver = new ScrapeResolver(request);
        }
        else if (type.equals("psr2"))
        {
            resolver = new TokenScrapeResolver(request);
        }
        else if (type.equals("stw"))
        {
            resolver = new StreamTheWorldResolver(url);
        }
        else if (type.equals("my_raku"))
        {
            // This branch returns at once instead of assigning resolver, but the outcome matches
            // the other branches.
            return new RakuResolver(url);
        }
        else if (type.equals("my_rtm"))
        {
            resolver = new RtmResolver(url);
        }
        else if (type.equals("my_rtm1602"))
        {
            resolver = new RtmLegacyResolver(url);
        }
        else if (type.equals("my_rtmtv1602"))
        {
            resolver = new RtmTvResolver(url);
        }
        else if (type.equals("tw_hn"))
        {
            resolver = new StreamUrlResolver(url);
        }
        else if (type.equals("tw_kiss"))
        {
            resolver = new RadioStreamResolver(url);
        }
        else if (type.equals("yt"))
        {
            resolver = new YoutubeResolver(request);
        }
        else if (type.equals("yto"))
        {
            resolver = new YoutubeHlsResolver(url);
        }
        else if (type.equals("dm"))
        {
            resolver = new DailymotionResolver(url);
        }
        else if (type.equals("kr_kbs"))
        {
            resolver = new KbsResolver(url);
        }
        else
        {
            resolver = new DirectResolver(request);
        }
        // The resolver types are raw Resolver implementations, so this cast is unchecked.
        return (Resolver<Result>) resolver;
    }
}
