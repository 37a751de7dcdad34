/*
 * Reads the whole character stream into one string, lets JSONTokener parse one value from it and
 * wraps the result as a JsonValue. The InputStream and BufferedReader forms cast that result to
 * JsonObject. The three path readers share walk, which steps into objects by member name and into
 * arrays by a decimal index, then gives the final value's text.
 */
package app.cache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Parses JSON text (through org.json) and reads strings along a path of member names and array
 * indexes.
 */
public class JsonParsers
{
    public static JsonValue parse(Reader r) throws IOException, JSONException
    {
        StringBuilder text = new StringBuilder();
        char[] buf = new char[4096];
        int n;
        while ((n = r.read(buf)) != -1)
        {
            text.append(buf, 0, n);
        }
        // nextValue parses only the first value in the text; anything after it is not read.
        return JsonValue.wrap(new JSONTokener(text.toString()).nextValue());
    }

    public static JsonObject parse(InputStream in) throws IOException, JSONException
    {
        // Top-level JSON that is not an object makes this cast throw ClassCastException, while
        // top-level JSON null wraps to null and passes the cast.
        return (JsonObject) parse(new InputStreamReader(in, "UTF-8"));
    }

    public static JsonObject parseObject(BufferedReader r) throws IOException, JSONException
    {
        return (JsonObject) parse(r);
    }

    /** The value at the path as a string, or null where the path leads nowhere. */
    public static String getPathString(JsonObject o, String[] path)
    {
        return walk(o, path);
    }

    public static String extract(JsonObject o, String[] path)
    {
        return walk(o, path);
    }

    public static String getArrayPathString(JsonArray a, String[] path)
    {
        return walk(a, path);
    }

    private static String walk(JsonValue v, String[] path)
    {
        for (String step : path)
        {
            if (v instanceof JsonObject)
            {
                v = ((JsonObject) v).get(step);
            }
            else if (v instanceof JsonArray)
            {
                // A step that is not a number throws NumberFormatException here instead of giving
                // null.
                v = ((JsonArray) v).get(Integer.parseInt(step));
            }
            else
            {
                return null;
            }
        }
        // Strings come back as they are, while numbers and booleans come back as their Java text,
        // and objects and arrays as JSON text.
        return v == null ? null : v.toString();
    }
}
