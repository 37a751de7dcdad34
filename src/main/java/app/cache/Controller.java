/*
 * Reads and writes the app's settings in the SharedPreferences given. Each setter writes one key
 * with apply, and Data.get builds a new Settings from all six keys, with a default for any key not
 * yet stored. getRecordPrefs and getSettingsData hand out the same Data.
 */
package app.cache;

import android.content.SharedPreferences;

import kom.aacx.YPlayer;

/**
 * The app's preferences over SharedPreferences: its value is a Settings; each setter stores one
 * choice at once.
 */
public class Controller {
    /**
     * The setters and Data.get must use the same key names, or a stored choice reads back as its
     * default.
     */
    private static final String COLOR_SCHEME = "colorScheme", BUTTON_STYLE = "buttonStyle",
            RECORD_FORMAT = "recordFormat", BITRATE = "bitrate", SAVE_DIR = "saveDir", BUFFER_LEVEL = "bufferLevel";

    private final SharedPreferences prefs;
    private final Data data = new Data();

    public Controller(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The settings as stored now. */
    public class Data {
        public Settings get() {
            // Reads every key again on each call. Without stored values this gives clrScheme_day,
            // btStyle_icon_text, YPlayer.FORMAT_MP3, bitrate 128, an empty save folder and buffer
            // level 1.
            return new Settings(prefs.getString(COLOR_SCHEME, "clrScheme_day"),
                    prefs.getString(BUTTON_STYLE, "btStyle_icon_text"),
                    prefs.getInt(RECORD_FORMAT, YPlayer.FORMAT_MP3),
                    prefs.getInt(BITRATE, 128),
                    prefs.getString(SAVE_DIR, ""),
                    prefs.getInt(BUFFER_LEVEL, 1));
        }

        public Object getValue() {
            return get();
        }
    }

    public Data getRecordPrefs() {
        return data;
    }

    public Data getSettingsData() {
        return data;
    }

    public void setColorScheme(String scheme) {
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // next Data.get already sees the new choice.
        prefs.edit().putString(COLOR_SCHEME, scheme).apply();
    }

    public void setButtonStyle(String style) {
        prefs.edit().putString(BUTTON_STYLE, style).apply();
    }

    public void setRecordFormat(int format) {
        prefs.edit().putInt(RECORD_FORMAT, format).apply();
    }

    public void setBitrate(int bitrate) {
        prefs.edit().putInt(BITRATE, bitrate).apply();
    }

    public void setSaveDir(String path) {
        prefs.edit().putString(SAVE_DIR, path).apply();
    }

    /** 0 small to 3 extra large. */
    public int getBufferLevel() {
        // Builds a whole Settings to take one value, so an unset level reads as 1.
        return data.get().bufferLevel;
    }

    public void setBufferLevel(int level) {
        prefs.edit().putInt(BUFFER_LEVEL, level).apply();
    }
}
