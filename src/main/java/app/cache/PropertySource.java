package app.cache;

/**
 * A holder of properties keyed by string.
 */
public interface PropertySource
{
}
