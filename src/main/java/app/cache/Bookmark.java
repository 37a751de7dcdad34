/*
 * Stores one recording's bookmarks as a record of its id and its times joined by commas, and reads
 * them back through fromRecord.
 */
package app.cache;

/**
 * The saved positions (ms, -1 for an empty slot) of one recording, by its key.
 */
public class Bookmark implements Persistable
{
    public String id;
    public long[] times = new long[0];

    public String getId()
    {
        return id;
    }

    @Override
    public DataNode toRecord()
    {
        DataRecord rec = new DataRecord();
        rec.putString("id", id);
        StringBuilder sb = new StringBuilder();
        // Puts a comma before each time but the first: {1000, -1, 5000} gives "1000,-1,5000", and
        // no times give "".
        for (long t : times)
            sb.append(sb.length() > 0 ? "," : "").append(t);
        rec.putString("times", sb.toString());
        return rec;
    }

    @Override
    public void fromRecord(DataNode node) throws DataException
    {
        DataRecord rec = (DataRecord) node;
        id = rec.getString("id");
        String text = rec.getString("times");
        if (id == null || text == null)
            throw new DataException("Not a bookmark");
        // Empty text means no times, since "".split(",") yields one empty part that Long.parseLong
        // rejects.
        String[] parts = text.isEmpty() ? new String[0] : text.split(",");
        times = new long[parts.length];
        for (int i = 0; i < parts.length; i++)
            times[i] = Long.parseLong(parts[i]);
    }
}
