package app.cache;

/**
 * A failed fetch with its code: 2 not found or skipped, 4 the server could not be reached or
 * answered with an error, 8 the data could not be read or stored.
 */
public class FetchException extends RuntimeException
{
    /**
     * One of 2, 4 or 8 as the class comment gives; the constructors do not check it.
     */
    private int code;

    public FetchException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public FetchException(int code, String message, Exception cause)
    {
        super(message, cause);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
