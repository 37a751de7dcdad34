package app.cache;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.wxyz.radio.mgr.RadioSvc;

/**
 * The storage permission that recording into a plain folder needs: checks it, asks the user for
 * it on the shown activity, and hands the answer (from MainActivity) to the waiting callback.
 */
public class PermissionHelper {
    /**
     * Must match the code MainActivity passes on; results under any other code are ignored.
     */
    public static final int REQUEST_CODE = 7001;
    private static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    public interface PermissionCallback {
        void onResult(String[] permissions, boolean[] granted);
    }

    private final Context context;
    private PermissionCallback waiting;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    /**
     * True when the permission is held. Otherwise, if ask is set and an activity is shown, asks the
     * user and tells callback (may be null) the answer later; gives false.
     */
    public boolean requestPermission(boolean ask, PermissionCallback callback) {
        // Checked for this process's pid and uid, which means for the app itself.
        if (context.checkPermission(PERMISSIONS[0], Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        Activity activity = RadioSvc.mainActivity;
        if (ask && activity != null) {
            // Only one callback waits. A second request before the answer replaces the first
            // callback, which then never hears.
            waiting = callback;
            activity.requestPermissions(PERMISSIONS, REQUEST_CODE);
        }
        // False even when asking, because the answer comes only through the callback.
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (requestCode != REQUEST_CODE) return;
        // results may be empty when the request was interrupted, and granted is then empty too.
        boolean[] granted = new boolean[results.length];
        for (int i = 0; i < results.length; i++) {
            granted[i] = results[i] == PackageManager.PERMISSION_GRANTED;
        }
        PermissionCallback cb = waiting;
        // Cleared before the call, so the callback may ask again.
        waiting = null;
        if (cb != null) cb.onResult(permissions, granted);
    }
}
