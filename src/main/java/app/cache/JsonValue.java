package app.cache;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A parsed JSON value: a JsonObject, a JsonArray, or a plain string, number or boolean.
 */
public class JsonValue
{
    final Object value;

    JsonValue(Object value)
    {
        this.value = value;
    }

    /** Wraps an org.json value; null and JSON null give null. */
    static JsonValue wrap(Object o)
    {
        // JSONObject.NULL is a real object, so it is checked apart from Java null.
        if (o == null || o == JSONObject.NULL)
        {
            return null;
        }
        if (o instanceof JSONObject)
        {
            return new JsonObject((JSONObject) o);
        }
        if (o instanceof JSONArray)
        {
            return new JsonArray((JSONArray) o);
        }
        // Strings, numbers and booleans keep the object org.json gave.
        return new JsonValue(o);
    }

    @Override
    public String toString()
    {
        return value.toString();
    }
}
