/*
 * Reads string preferences from the given SharedPreferences, giving def when a key has no stored
 * value.
 */
package app.cache;

import android.content.SharedPreferences;

/**
 * The app's stored preferences.
 */
public class PrefStore
{
    protected final SharedPreferences prefs;

    public PrefStore(SharedPreferences prefs)
    {
        this.prefs = prefs;
    }

    public String getString(String key, String def)
    {
        return prefs.getString(key, def);
    }
}
