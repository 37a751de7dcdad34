package app.cache;

import com.wxyz.radio.mgr.RadioSvc;

/**
 * Hands the app's preferences (RadioSvc.prefs) to the recorder.
 */
public class AppHost {
    private static final AppHost instance = new AppHost();

    public static AppHost getInstance() {
        return instance;
    }

    /**
     * The same object AppCore.getPrefs returns, read afresh each call.
     */
    public Controller getController() {
        return RadioSvc.prefs;
    }
}
