/*
 * Drives the options-menu dialogs through AppLauncher and checks what they store and show.
 * choose() opens a menu item's list dialog, checks which row is marked, taps another row and
 * confirms with OK. Playback update codes are collected in codes through a listener added in
 * setUp. Tests cover the stored settings, the country switch, the buffer items and their
 * notification form, the battery item, and the save-folder dialog with SDK_INT set to 29 for the
 * call.
 */
package app.cache;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sqgy.taiwanradio.R;
import com.wxyz.radio.mgr.RadioSvc;

import java.io.File;
import java.util.List;

import kom.aacx.YPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The settings dialogs of the options menu, through the app as the launcher drives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class SettingsDialogsTest {
    private final AppLauncher app = new AppLauncher();
    private final List<Integer> codes = StationServer.list();

    @Before
    public void setUp() throws Exception {
        app.start();
        // Records every playback update code in order, for the buffer setup check.
        Services.getInstance().getPlayback().addListener((code, state) -> codes.add(code));
    }

    @After
    public void tearDown() {
        app.server.close();
    }

    /** Opens the menu item's dialog, checks the row shown as chosen, taps another and closes it. */
    private AlertDialog choose(String menu, int shown, int pick) throws Exception {
        app.step("menu " + menu);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The menu name is the assertion message, so a failure names the dialog.
        assertEquals(menu, shown, d.getListView().getCheckedItemPosition());
        shadowOf(d).clickOnItem(pick);
        app.step("click OK");
        return d;
    }

    @Test
    public void eachSettingsDialogShowsTheStoredChoiceAndStoresANewOne() throws Exception {
        // The first round moves each setting from its starting row to a new one.
        choose("File format", 2, 0);
        choose("Quality", 1, 3);
        choose("Buffer size", 1, 3);
        choose("Colour scheme", 0, 1);
        choose("Button style", 0, 2);
        Settings s = (Settings) AppCore.getInstance().getPrefs().getSettingsData().getValue();
        // The rows chosen map to stored values: MKA format, bitrate 64, buffer level 3, night
        // colours and text buttons.
        assertEquals(asList(YPlayer.FORMAT_MKA, 64, 3, "clrScheme_night", "btStyle_text"),
                asList(s.getRecordFormat(), s.getBitrate(), RadioSvc.prefs.getBufferLevel(), s.getColorScheme(), s.getButtonStyle()));
        // The second round expects the rows just chosen to be marked, so each dialog reads the
        // stored value back.
        choose("File format", 0, 0);
        choose("Quality", 3, 3);
        choose("Buffer size", 3, 3);
        choose("Colour scheme", 1, 1);
        ListAdapter rows = choose("Button style", 2, 2).getListView().getAdapter();
        assertEquals(asList("Icon and text", "Icon", "Text"), asList(rows.getItem(0), rows.getItem(1), rows.getItem(2)));
    }

    @Test
    public void theCountryDialogListsHomeFirstAndSwitchesTheCatalogueOnTheFirstPage() throws Exception {
        app.step("page 2");
        // Row 0 is the home country. Picking row 1 stores "my", returns to the first tab and shows
        // that catalogue.
        ListAdapter rows = choose("Country", 0, 1).getListView().getAdapter();
        assertEquals(asList("Taiwan", "Malaysia", "Singapore"), asList(rows.getItem(0), rows.getItem(1), rows.getItem(2)));
        assertEquals("my", RadioSvc.stationRepo.getCountry());
        assertEquals(0, RadioSvc.player.getCurrentTab());
        assertTrue(app.show().contains("\nState radio\n"));
        // Reopening marks the country just chosen.
        choose("Country", 1, 1);
    }

    @Test
    public void bufferSetupAndStatusShowTheChannelDataAndSetupResetsIt() throws Exception {
        String status = RadioSvc.dataStore.getStatus();
        for (String menu : new String[] {"Buffer setup", "Buffer status"}) {
            app.step("menu " + menu);
            // Row 0 of either item shows the data store status in a dialog.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            app.idle(0);
            ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(asList("Loaded Channel Data", status), asList(shown.getTitle().toString(), shown.getMessage().toString()));
            app.step("click OK");
        }
        app.step("menu Buffer setup");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Row 1 of Buffer setup triggers a channels update and then a groups update, and nothing
        // else.
        assertEquals(asList(Updates.CHANNELS, Updates.GROUPS), codes);

        // With no activity, Notifier.show posts a notification with the same title and text
        // instead of a dialog.
        RadioSvc.mainActivity = null;
        Notifier.show("Loaded Channel Data", status);
        NotificationManager nm = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(asList("Loaded Channel Data", status), asList(n.extras.getString(Notification.EXTRA_TITLE),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
    }

    @Test
    public void theBatteryItemOpensTheSystemSettingsOrSaysWhereItCannot() throws Exception {
        app.step("menu Battery optimization");
        assertEquals(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                shadowOf(app.activity.getApplication()).getNextStartedActivity().getAction());
        // Robolectric now fails starts of activities that nothing resolves, so the item falls back
        // to its dialog.
        shadowOf(app.activity.getApplication()).checkActivities(true);
        app.step("menu Battery optimization");
        assertTrue(app.show(), app.show().endsWith("-- dialog --\nBattery optimization\nNot available on this device\nOK\n"));
    }

    @Test
    public void beforeAndroid11TheSaveFolderDialogOffersTheDefaultBesideThePicker() throws Exception {
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String def = RadioSvc.recordingLibrary.getDefaultDir().path;
        // The code reads Android 10 while Robolectric's framework stays at 35.
        int sdk = Build.VERSION.SDK_INT;
        // Changing the static field lets the pre-Android 11 dialog path run.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            app.step("menu Recording save folder");
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            TextView dir = d.findViewById(R.id.txDir1);
            assertEquals(def, dir.getText().toString());
            // Default is disabled while the default folder is in use.
            assertFalse(d.findViewById(R.id.btDefault).isEnabled());
            app.step("click Select", "pick " + new File(app.activity.getCacheDir(), "picked"), "click OK");
            assertTrue(RadioSvc.recordingLibrary.getUserDir().path.startsWith("content://"));
            app.step("menu Recording save folder");
            d = ShadowAlertDialog.getLatestAlertDialog();
            // After picking, the dialog shows the tree label rather than a path.
            assertEquals("[primary]/Recordings", ((TextView) d.findViewById(R.id.txDir1)).getText().toString());
            app.step("click Default", "click OK");
            assertEquals(def, RadioSvc.recordingLibrary.getUserDir().path);
            String[] told = new String[1];
            // The callback form reports the chosen folder, here the default path, when OK is
            // clicked.
            DialogHelper.showSaveFolderDialogWithCallback(app.activity, uri -> told[0] = uri);
            app.step("click OK");
            assertEquals(def, told[0]);
        } finally {
            // Restored in finally, so a failed assertion does not leave SDK_INT at 29 for later
            // code in the run.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
