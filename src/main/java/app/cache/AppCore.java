package app.cache;

import com.wxyz.radio.mgr.RadioSvc;

/**
 * Hands the app's preferences (RadioSvc.prefs) and the channel data (RadioSvc.dataStore) to the
 * settings dialogs.
 */
public class AppCore {
    private static final AppCore instance = new AppCore();

    public static AppCore getInstance() {
        return instance;
    }

    /**
     * Reads RadioSvc's static field on every call rather than keeping a copy, so it follows any
     * later change.
     */
    public ChannelSelector getChannelData() {
        return RadioSvc.dataStore;
    }

    public Controller getPrefs() {
        return RadioSvc.prefs;
    }
}
