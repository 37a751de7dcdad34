/*
 * A Resolver typed to InputStream that also declares open(), which returns an InputStream.
 */
package app.cache;

import java.io.InputStream;

public interface InputSource extends Resolver<InputStream>
{
    InputStream open();
}
