package app.cache;

import java.util.concurrent.Callable;

/**
 * Produces a value, such as a stream URL result, when called.
 */
public interface Resolver<T> extends Callable<T>
{
}
