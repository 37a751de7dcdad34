/*
 * Reads the whole stream into memory as UTF-8, then parses its first JSON value into a DataList or
 * DataRecord.
 */
package app.cache;

import org.json.JSONException;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads a list or record written by DataList.write (JSON, UTF-8).
 */
public class DataParser
{
    public static DataNode parse(InputStream in) throws Exception
    {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        StreamUtil.copy(in, text);
        DataNode node;
        try
        {
            node = DataNode.wrap(new JSONTokener(text.toString("UTF-8")).nextValue());
        }
        catch (JSONException e)
        {
            // Unreadable JSON comes out as a DataException carrying the parser's message.
            throw new DataException(e.getMessage());
        }
        // A top-level number, string or boolean wraps to null and is refused.
        if (node == null)
            throw new DataException("Not a list or record");
        return node;
    }
}
