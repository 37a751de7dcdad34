package app.cache;

import java.io.InputStream;

/**
 * The code's hidden strings and index files pass through here. Nothing is decoded: each input is
 * handed on unchanged.
 */
public class StringDecoder
{
    public static String decode(String charset, String text)
    {
        return text;
    }

    public static InputStream decrypt(String key, InputStream in)
    {
        // Hands back the very same stream object.
        return in;
    }
}
