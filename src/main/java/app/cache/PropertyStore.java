/*
 * A PropertySource that holds named entries in a Hashtable, which rejects null keys and null
 * values.
 */
package app.cache;

import java.util.Hashtable;
import java.util.Map;

public class PropertyStore implements PropertySource
{
    private static String TAG = "epz";
    private Map<String, Object> entries = new Hashtable<>();

    public PropertyStore() {}
}
