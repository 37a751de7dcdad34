package app.cache;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import com.sqgy.taiwanradio.R;

/**
 * A helper class with a single method for launching the Android battery optimization settings.
 *
 * @see Application
 */
public class BatteryOptimizationHelper {

    /** Application context. */
    private Application application;

    public BatteryOptimizationHelper(Application application) {
        this.application = application;
    }

    /**
     * Start activity to open Android Settings|Battery optimization.
     *
     */
    public void requestExemption() {
        openBatterySettings();
    }

    /**
     * Start activity to open Android Settings|Battery optimization.
     * If the activity cannot be started, a not-available message is shown instead.
     * <p>Called from {@link #requestExemption()}.
     */
    private void openBatterySettings() {
        try {
            // The battery optimization settings screen exists only from API 23. On older versions
            // nothing happens and no message is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                // NEW_TASK is required because an Application context has no activity task to
                // start into.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                application.startActivity(intent);
            }
        }
        catch (Exception e) {
            Resources res = application.getResources();
            DialogHelper.postErrorMessage(
                    res.getString(R.string.s_sys_battery),
                    res.getString(R.string.s_notAvail));
        }
    }
}
