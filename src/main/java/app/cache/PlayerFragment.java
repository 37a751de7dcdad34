/*
 * Returns the player view that RadioSvc.playlistLoader supplies instead of inflating a layout, and
 * logs each view creation at error level.
 */
package app.cache;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wxyz.radio.mgr.RadioSvc;

public class PlayerFragment extends BaseFragment {

    private static final String TAG = "ejc";

    public PlayerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.e(TAG, "onCreateView");
        return RadioSvc.playlistLoader.getPlayerView();
    }
}
