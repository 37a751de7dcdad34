package app.cache;

/**
 * What a resolver produces.
 */
public abstract class Result
{
}
