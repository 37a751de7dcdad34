package app.cache;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sqgy.taiwanradio.R;

/**
 * What the player page shows before anything was played: the app's name.
 */
public class PlaceholderView {
    /** The view, made in host (a Context). */
    public View create(Object host) {
        // host must be a Context, or the cast throws ClassCastException.
        TextView view = new TextView((Context) host);
        view.setText(R.string.app_name);
        // 28 is in scaled pixels (sp), TextView's default unit.
        view.setTextSize(28);
        view.setTextColor(0xFF555555);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
