package app.cache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A record of named strings, numbers and booleans; a missing name reads as the default given.
 */
public class DataRecord extends DataNode
{
    private final JSONObject values;

    public DataRecord()
    {
        this(new JSONObject());
    }

    DataRecord(JSONObject values)
    {
        this.values = values;
    }

    private void put(String name, Object value)
    {
        try
        {
            values.put(name, value);
        }
        catch (JSONException e)
        {
            // Turns the checked JSONException, thrown here for a null name, into an unchecked one.
            throw new IllegalArgumentException(e);
        }
    }

    public void putBoolean(String name, boolean value)
    {
        put(name, value);
    }

    /** A null value removes the name. */
    public void putString(String name, String value)
    {
        put(name, value);
    }

    public void putInt(String name, int value)
    {
        put(name, value);
    }

    public void putLong(String name, long value)
    {
        put(name, value);
    }

    public boolean getBoolean(String name, boolean def)
    {
        // The opt readers convert where they can: the string "true" reads as true, "12" as 12.
        return values.optBoolean(name, def);
    }

    /** The string, or null when there is none. */
    public String getString(String name)
    {
        // isNull is true for a missing name and for JSON null, so neither reads as the text
        // "null"; a number comes back as its text.
        return values.isNull(name) ? null : values.optString(name);
    }

    public int getInt(String name, int def)
    {
        return values.optInt(name, def);
    }

    public long getLong(String name, long def)
    {
        // A missing or unconvertible value gives def.
        return values.optLong(name, def);
    }

    @Override
    Object toJson()
    {
        return values;
    }
}
