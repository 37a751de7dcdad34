package app.cache;

/**
 * Stored data that can't be read.
 */
public class DataException extends Exception
{
    public DataException(String message)
    {
        // Thrown for stored text that is not a list or record, or lacks fields its reader needs.
        super(message);
    }
}
