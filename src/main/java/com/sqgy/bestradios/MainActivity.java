/*
 * Runs the app's one screen: onCreate brings up the shared components through RadioSvc, registers
 * itself as RadioSvc.mainActivity, wires the four tab buttons to selectPage and forwards filter
 * text to the current page. selectPage builds each page on its first selection and keeps it in
 * pages, so later switches reuse the same fragment; the player tab is the exception, showing a
 * fresh EmptyFragment while no station is current. startForResult and onActivityResult route
 * results back to callers through the request codes they hand out. onDestroy unregisters the
 * activity and releases every page it built.
 */
package com.sqgy.bestradios;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sqgy.taiwanradio.R;
import com.wxyz.radio.mgr.RadioSvc;

import app.cache.BaseFragment;
import app.cache.BatteryOptimizationHelper;
import app.cache.ChannelFragment;
import app.cache.DialogHelper;
import app.cache.EmptyFragment;
import app.cache.FilterablePage;
import app.cache.GroupFragment;
import app.cache.PlayerFragment;
import app.cache.RecordFragment;

/**
 * The app's screen: a row of tabs over the pages (0 groups, 1 player, 2 channels, 3 recordings),
 * a filter box for the list pages, and the options menu. It starts the app's components.
 */
public class MainActivity extends Activity {
    /** Hears the result of an activity started with startForResult. */
    public interface ResultCallback {
        /**
         * Called with the intent and result code that onActivityResult received for the matching
         * request.
         */
        void onResult(Intent data, int resultCode);
    }

    /** The tab buttons, by page. */
    private static final int[] TABS = {R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3};

    /** The id of the list item tapped last. */
    public String selectedId;

    /**
     * Indexed by page number, parallel to TABS; an entry stays null until its page is first
     * selected, then lives as long as this activity.
     */
    private final BaseFragment[] pages = new BaseFragment[TABS.length];
    /**
     * The fragment on screen; it can be an EmptyFragment that is not in pages, so instanceof
     * checks on it must not assume a list page.
     */
    private BaseFragment current;
    /**
     * Pending callbacks keyed by request code; each entry is removed when its result arrives.
     */
    private final SparseArray<ResultCallback> results = new SparseArray<ResultCallback>();
    /**
     * Request codes start at 1 and only grow, so two pending requests never share a code.
     */
    private int nextRequest = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before anything that reads RadioSvc's static fields (selectPage below uses
        // RadioSvc.player). start returns at once when the application context is already set, so
        // the components are created only once.
        RadioSvc.start(this);
        // Makes RadioSvc.getAnyContext return this activity, so dialogs open on the screen rather
        // than on the application context.
        RadioSvc.mainActivity = this;
        // The service's own onCreate calls start again; that call finds the same application
        // context and does nothing.
        startService(new Intent(this, RadioSvc.class));
        setContentView(R.layout.main);
        for (int i = 0; i < TABS.length; i++) {
            // A final copy of the loop index for the anonymous listener to capture.
            final int page = i;
            findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPage(page);
                }
            });
        }
        ((EditText) findViewById(R.id.filter)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pages that do not filter ignore the text; the box is hidden for them anyway.
                if (current instanceof FilterablePage) ((FilterablePage) current).setFilter(s.toString());
            }
        });
        // The groups page is shown first.
        selectPage(0);
    }

    /**
     * Shows a page and tells the player which tab is current. The player page is the placeholder
     * until something has been played.
     */
    public void selectPage(int page) {
        RadioSvc.player.setCurrentTab(page);
        if (pages[page] == null) pages[page] = createPage(page);
        // For example, selecting page 1 with no current station builds and stores a PlayerFragment
        // in pages[1] but shows a new EmptyFragment; once a station exists the stored
        // PlayerFragment is shown.
        current = page == 1 && RadioSvc.player.getCurrentStation() == null ? new EmptyFragment() : pages[page];
        // commitAllowingStateLoss lets the switch go through even after the activity's state is
        // saved, where commit() would throw; such a switch may not survive a restore.
        getFragmentManager().beginTransaction().replace(R.id.pages, current).commitAllowingStateLoss();
        for (int i = 0; i < TABS.length; i++) {
            Button tab = (Button) findViewById(TABS[i]);
            // The selected tab gets one background and text color pair, all other tabs the other
            // pair.
            tab.setBackgroundColor(i == page ? 0xFF3366CC : 0xFFDDDDDD);
            tab.setTextColor(i == page ? 0xFFFFFFFF : 0xFF222222);
        }
        // The filter box shows only for pages that accept a filter.
        findViewById(R.id.filter).setVisibility(current instanceof FilterablePage ? View.VISIBLE : View.GONE);
    }

    public void showTab(int tab) {
        selectPage(tab);
    }

    /**
     * Case 3 falls to default; selectPage has already indexed pages with the same number, so a
     * number outside 0 to 3 throws there before this is reached.
     */
    private BaseFragment createPage(int page) {
        switch (page) {
            case 0:
                return new GroupFragment();
            case 1:
                return new PlayerFragment();
            case 2:
                return new ChannelFragment();
            default:
                return new RecordFragment();
        }
    }

    /** Starts the activity of the intent; the callback hears its result. */
    public void startForResult(Intent intent, ResultCallback callback) {
        // Takes the next code and advances the counter, so the callback is stored under a code no
        // other pending request uses.
        int request = nextRequest++;
        results.put(request, callback);
        startActivityForResult(intent, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A code with no stored callback is ignored.
        ResultCallback callback = results.get(requestCode);
        if (callback != null) {
            // Removed before the call, so each callback runs at most once and may itself start a
            // new request.
            results.remove(requestCode);
            callback.onResult(data, resultCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current list page reloads when the screen returns to the foreground.
        if (current instanceof FilterablePage) ((FilterablePage) current).refresh();
    }

    @Override
    public void onBackPressed() {
        // On the groups page, back closes an opened group before it leaves the app.
        if (!(current instanceof GroupFragment) || !RadioSvc.playlistLoader.closeGroup()) super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The recording branch below expects a null message on success and shows any other message
        // as a toast, such as "Not playing" when start is chosen while nothing plays.
        if (id == R.id.menu_sleep) RadioSvc.sleepTimer.showDialog();
        else if (id == R.id.menu_rec_start || id == R.id.menu_rec_stop) {
            // Only a station that plays can be recorded.
            String error = id == R.id.menu_rec_stop ? RadioSvc.recordings.stopRecording()
                    : RadioSvc.player.isPlaying() ? RadioSvc.recordings.startRecording() : "Not playing";
            if (error != null) Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
        else if (id == R.id.menu_save_folder) DialogHelper.showSaveFolderDialog(this);
        else if (id == R.id.menu_rec_format) DialogHelper.showRecordFormatDialog(this);
        else if (id == R.id.menu_bitrate) DialogHelper.showBitrateDialog(this);
        else if (id == R.id.menu_buf_size) DialogHelper.showBufferSizeDialog(this);
        else if (id == R.id.menu_buf_setup) DialogHelper.showBufferSetupDialog(this);
        else if (id == R.id.menu_buf_status) DialogHelper.showBufferStatusDialog(this);
        else if (id == R.id.menu_country) DialogHelper.showCountryDialog(this);
        else if (id == R.id.menu_color) DialogHelper.showColorSchemeDialog(this);
        else if (id == R.id.menu_button_style) DialogHelper.showButtonStyleDialog(this);
        else if (id == R.id.menu_battery) new BatteryOptimizationHelper(getApplication()).requestExemption();
        else return super.onOptionsItemSelected(item);
        // Every branch above except the last counts as handled.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The storage permission answer goes to the shared helper that asked for it.
        RadioSvc.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so a newer activity that already registered itself
        // stays registered.
        if (RadioSvc.mainActivity == this) RadioSvc.mainActivity = null;
        // The pages go with this activity, so they hand back their playback listeners.
        for (BaseFragment page : pages) if (page != null) page.release();
        super.onDestroy();
    }
}
