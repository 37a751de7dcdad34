package app.cache;

/**
 * An object kept as a record.
 */
public interface Persistable
{
    DataNode toRecord();

    /**
     * Throws DataException for a record it cannot read.
     */
    void fromRecord(DataNode record) throws DataException;
}
