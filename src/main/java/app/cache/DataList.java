/*
 * Wraps a JSONArray as a list of nodes: add stores a node's JSON, get wraps an item back, and
 * write prints JSON text that DataParser reads.
 */
package app.cache;

import org.json.JSONArray;

import java.io.PrintStream;

/**
 * A list of records or lists.
 */
public class DataList extends DataNode
{
    private final JSONArray items;

    public DataList()
    {
        this(new JSONArray());
    }

    DataList(JSONArray items)
    {
        this.items = items;
    }

    public int size()
    {
        return items.length();
    }

    public DataNode get(int index)
    {
        // Null past the end, or for an item that is a plain value.
        return wrap(items.opt(index));
    }

    public void add(DataNode item)
    {
        items.put(item.toJson());
    }

    public void write(PrintStream out)
    {
        out.print(items.toString());
    }

    @Override
    Object toJson()
    {
        return items;
    }
}
