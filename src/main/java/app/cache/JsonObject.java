package app.cache;

import org.json.JSONObject;

/**
 * A JSON object; a missing member, or one of another kind, reads as null.
 */
public class JsonObject extends JsonValue
{
    JsonObject(JSONObject o)
    {
        super(o);
    }

    public JsonValue get(String key)
    {
        // opt gives null for a missing key, and wrap turns JSON null into null too.
        return wrap(((JSONObject) value).opt(key));
    }

    public String getString(String key)
    {
        JsonValue v = get(key);
        // Any kind of value turns into text: a number gives its digits, an object its JSON.
        return v == null ? null : v.toString();
    }

    public JsonArray getArray(String key)
    {
        JsonValue v = get(key);
        return v instanceof JsonArray ? (JsonArray) v : null;
    }

    public JsonObject getObject(String key)
    {
        JsonValue v = get(key);
        return v instanceof JsonObject ? (JsonObject) v : null;
    }
}
