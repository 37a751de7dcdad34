package app.cache;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list or record of the stored text form (JSON).
 */
public abstract class DataNode
{
    /**
     * The JSON array or object behind this node, shared rather than copied.
     */
    abstract Object toJson();

    /** The node for a JSON array or object; null for a plain value. */
    static DataNode wrap(Object json)
    {
        if (json instanceof JSONArray)
            return new DataList((JSONArray) json);
        if (json instanceof JSONObject)
            return new DataRecord((JSONObject) json);
        return null;
    }
}
