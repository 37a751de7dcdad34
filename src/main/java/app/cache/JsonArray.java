/*
 * Wraps an org.json JSONArray; elements pass through JsonValue.wrap, so nested objects and arrays
 * come back wrapped.
 */
package app.cache;

import org.json.JSONArray;

/**
 * A JSON array.
 */
public class JsonArray extends JsonValue
{
    JsonArray(JSONArray a)
    {
        super(a);
    }

    public int size()
    {
        return ((JSONArray) value).length();
    }

    JsonValue get(int index)
    {
        // opt gives null past the end, so an index out of range reads as null.
        return wrap(((JSONArray) value).opt(index));
    }

    public JsonObject getObject(int index)
    {
        JsonValue v = get(index);
        return v instanceof JsonObject ? (JsonObject) v : null;
    }
}
