/*
 * Builds the app's modal dialogs for playback settings, country choice, recording folder, format
 * and bitrate, plus error messages, all as static helpers. Each dialog reads the current value
 * from shared static state (the service's fields or the app core's prefs) and writes a new choice
 * straight back from a click listener. Error text can be posted from any thread: it is queued to
 * the main looper, shown on the service's main activity, and sent to the service notifier when
 * that fails. The save-folder flow picks a variant by OS version, and its listeners share the
 * pending choice through one-element arrays.
 */
package app.cache;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sqgy.bestradios.MainActivity;
import com.sqgy.taiwanradio.R;
import com.wxyz.radio.mgr.RadioSvc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kom.aacx.YPlayer;

public class DialogHelper {
    /**
     * Compiled once and used by getWritableStorageDirs to split the external storage path into
     * segments so the last one can be tested as a user id.
     */
    private static final Pattern slashPattern = Pattern.compile("/");
    private static final String TAG = "emy";

    /**
     * Offers two actions on the service's data store. Row 0 shows its status through Notifier and
     * row 1 resets it; there is no separate confirmation step.
     */
    public static void showBufferSetupDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources res = context.getResources();
        String[] cList = new String[]{"Show status", "Reset"};
        builder.setTitle(res.getString(R.string.action_bufSetup)).setItems(cList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int n) {
                if (n == 0) {
                    Notifier.show("Loaded Channel Data", RadioSvc.dataStore.getStatus());
                }
                else if (n == 1) {
                    RadioSvc.dataStore.reset();
                }
            }
        });
        builder.show();
    }

    /**
     * Same title as showBufferSetupDialog but with the status action only. The status comes from
     * the app core's channel data rather than the service's data store, so no reset can be
     * triggered from here.
     */
    public static void showBufferStatusDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources res = context.getResources();
        String[] cList = new String[]{"Show status"};
        builder.setTitle(res.getString(R.string.action_bufSetup)).setItems(cList, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int n) {
            if (n == 0) {
                Notifier.show("Loaded Channel Data", AppCore.getInstance().getChannelData().getStatus());
            }
          }
      });
        builder.show();
    }

    // posts an error dialog with the default error title
    public static void showError(String msg) {
        // The title is resolved through the application context rather than an activity, so it is
        // available even when no activity is set.
        Context ctx = RadioSvc.getAppContext();
        Resources res = ctx.getResources();
        postErrorMessage(res.getString(R.string.s_error_msg), msg);
    }

    /**
     * Callers need not be on the UI thread. The dialog work is wrapped in a Runnable and posted to
     * the main looper, so showErrorMessage runs later on the main thread and this method returns
     * at once.
     */
    public static void postErrorMessage(final String title, final String msg) {

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                showErrorMessage(title, msg);
            }
        };

        // A new Handler bound to the main looper is made on each call. Posting instead of running
        // inline keeps dialog creation on the thread that owns the UI.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(myRunnable);
    }

    /**
     * Tries a dialog on the service's main activity first; complete becomes true only after show()
     * returns without throwing. If the activity is null, or building or showing the dialog throws,
     * the message goes to the service notifier instead.
     */
    public static void showErrorMessage(String title, String msg) {

        boolean complete = false;
        try {
            Context ctx = RadioSvc.mainActivity;
            if (ctx != null) {
                Resources res = ctx.getResources();
                AlertDialog.Builder b = new AlertDialog.Builder(ctx);
                b.setTitle(title).setMessage(msg)
                        .setPositiveButton(res.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                            // The OK listener is empty because the builder's button already
                            // dismisses the dialog.
                            public void onClick(DialogInterface dialog, int i) {}
                        })
                        .show();
                complete = true;
            }
        }
        catch (Exception ex) {
            // The exception is only printed; complete stays false, so control reaches the notifier
            // fallback below.
            ex.printStackTrace();
        }

        // no activity to show the dialog on: fall back to the service notifier
        if (!complete) {
            Context ctx = RadioSvc.getAppContext();
            Resources res = ctx.getResources();
            // The fallback always uses the default error title, so the title passed by the caller
            // is not shown on this path.
            RadioSvc.notifier.showMessage(res.getString(R.string.s_error_msg), msg);
        }
    }

    /**
     * Purely informational, with no action on OK. For example, spaceMB 120 gives the localized
     * free-space label followed by ": 120MB".
     */
    public static void showLowSpaceWarning(Context context, int spaceMB) {
        Resources res = context.getResources();
        new AlertDialog.Builder(context)
                .setTitle(res.getString(R.string.s_warning_msg))
                .setMessage(res.getString(R.string.s_freeSpace) + ": " + spaceMB + "MB")
                .setPositiveButton(res.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {}
                })
                .show();
    }

    /**
     * Lists countries with the home country first and checks the currently selected one. A tap
     * applies the choice at once, before OK is pressed, and the dialog stays open so later taps
     * apply again.
     */
    public static void showCountryDialog(Context context) {
        ChannelSelector cs = RadioSvc.stationRepo;
        List<String> alist = AppCore.getInstance().getChannelData().getCountries();
        final String currCty = cs.getHomeCountry();

        // Removes only the first occurrence of the home country so it is not listed twice once it
        // is inserted at index 0. The list from getCountries is changed in place. Example: [DE,
        // FR, TW] with home TW becomes [TW, DE, FR].
        for (int i=0; i<alist.size(); i++) if (alist.get(i).equals(currCty)) {
            alist.remove(i);
            break;
        }
        alist.add(0, currCty);

        // def stays 0, the home-country row, when the current country is not in the list.
        int def = 0;
        String currentCountry = cs.getCountry();
        for (int i=0; i<alist.size(); i++) if (alist.get(i).equals(currentCountry)) {
            def = i;
            break;
        }

        final List<String> choiceList = alist;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources res = context.getResources();

        String[] cList = new String[choiceList.size()];
        for (int i=0; i<cList.length; i++) {
            // Looks up a localized name by the resource name "cty_" plus the code, such as cty_TW.
            // getIdentifier returns 0 when no such string exists, and the raw code is shown in
            // that case.
            int id = res.getIdentifier("cty_" + choiceList.get(i), "string", context.getPackageName());
            if (id != 0) cList[i] = res.getString(id);
            else cList[i] = choiceList.get(i);
        }

        builder.setTitle(res.getString(R.string.action_country))
                .setSingleChoiceItems(cList, def, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        // Switches the main activity to its first page before changing the
                        // country, but only if the activity is set.
                        if (RadioSvc.mainActivity != null) RadioSvc.mainActivity.selectPage(0);
                        cs.setCountry(choiceList.get(i));
                    }
                })
                .setPositiveButton(res.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    // OK only closes the dialog, because the item listener has already applied the
                    // selection.
                    public void onClick(DialogInterface dialog, int i) {}
                })
                .show();

    }


    /**
     * The stored buffer level is used directly as the checked row index, so levels must stay in 0
     * to 3 and match the order of these four labels. A tap saves its index immediately.
     */
    public static void showBufferSizeDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources res = context.getResources();

        String[] cList = new String[] {
                res.getString(R.string.buffer_small),
                res.getString(R.string.buffer_medium),
                res.getString(R.string.buffer_large),
                res.getString(R.string.buffer_xlarge) };
        int ci = RadioSvc.prefs.getBufferLevel();

        builder.setTitle(res.getString(R.string.action_bufSetup))
                .setSingleChoiceItems(cList, ci, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        RadioSvc.prefs.setBufferLevel(i);
                    }
                })
                .setPositiveButton(res.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {}
                });
        builder.show();
    }

    /**
     * Keeps scheme keys, not labels. The same keys resolve the localized labels by resource name
     * and are what gets saved, so the checked row is found by comparing keys with the stored
     * scheme. A stored value that matches neither key leaves row 0 checked.
     */
    public static void showColorSchemeDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources res = context.getResources();
        final String[] cList = new String[] {"clrScheme_day", "clrScheme_night"};
        int ci = 0;
        String selected =((Settings) AppCore.getInstance().getPrefs().getSettingsData().getValue()).getColorScheme();
        // The bound 2 must match cList's length.
        for (int i = 0; i<2; i++) {
            if (cList[i].equals(selected)) {
                ci = i;
                break;
            }
        }

        String[] strings = new String[2];
        for (int i=0; i<strings.length; i++) {
            // A key with no string resource is shown as the key itself.
            int id = res.getIdentifier(cList[i], "string", context.getPackageName());
            if (id != 0) strings[i] = res.getString(id);
            else strings[i] = cList[i];
        }

        builder.setTitle(res.getString(R.string.s_color))
                .setSingleChoiceItems(strings, ci, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        Log2.e(TAG, "showClrSchemeDialog " + cList[i]);
                        AppCore.getInstance().getPrefs().setColorScheme(cList[i]);
                    }
                })
                .setPositiveButton(res.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {}
                });
        builder.show();
    }

    /**
     * Follows the same pattern as the color scheme dialog with three style keys, and the loop
     * bounds of 3 must match cList. Row 0 is also checked when the stored style matches none of
     * the keys.
     */
    public static void showButtonStyleDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources res = context.getResources();
        final String[] cList = new String[] {"btStyle_icon_text", "btStyle_icon", "btStyle_text"};
        int ci = 0;
        String selected = ((Settings) AppCore.getInstance().getPrefs().getSettingsData().getValue()).getButtonStyle();
        for (int i = 0; i<3; i++) {
            if (cList[i].equals(selected)) {
                ci = i;
                break;
            }
        }

        String[] strings = new String[3];
        for (int i=0; i<strings.length; i++) {
            int id = res.getIdentifier(cList[i], "string", context.getPackageName());
            if (id != 0) strings[i] = res.getString(id);
            else strings[i] = cList[i];
        }

        builder.setTitle(res.getString(R.string.s_color))
                .setSingleChoiceItems(strings, ci, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        AppCore.getInstance().getPrefs().setButtonStyle(cList[i]);
                    }
                })
                .setPositiveButton(res.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {}
                });
        builder.show();
    }

    /**
     * Entry point without a completion callback.
     */
    public static void showSaveFolderDialog(final MainActivity context) {
        showSaveFolderDialogWithCallback(context, null);
    }

    /**
     * Android 11 and later get the document-tree picker with no default folder. Lollipop through
     * 10 get the picker with a default-folder button, KitKat gets only a notice, and older
     * versions get a list of writable storage paths. The callback reaches only the first two
     * variants, so on KitKat and below it is never invoked.
     */
    public static void showSaveFolderDialogWithCallback(final MainActivity context, final SaveFolderCallback callback) {
        // pick the folder dialog that fits the OS version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            showSafSaveFolderDialog(context, callback);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            showSaveFolderViewDialog(context, callback);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            showKitKatSaveWarning(context);
        }
        else {
            showLegacySaveFolderDialog(context);
        }
    }


    private static void showLegacySaveFolderDialog(final MainActivity context) {
        // The one-element array lets the item and OK listeners share the pick. It stays null until
        // a row is tapped, so pressing OK without tapping saves nothing.
        final String[] selection = new String[1];

        final Resources res = context.getResources();
        final SaveDir def = RadioSvc.recordingLibrary.getDefaultDir(); // default dir
        final SaveDir opt = RadioSvc.recordingLibrary.getUserDir(); // user choice dir

        final List<String> mounts = getWritableStorageDirs();
        // Walks backwards so removing an entry does not shift indices still to be visited. A root
        // that contains the default dir is dropped, because the default is added on its own at
        // index 0. Every other root gets the library's sub folder appended.
        for (int i=mounts.size()-1; i>=0; i--) {
            String s = mounts.get(i);
            if (def.path.startsWith(s)) mounts.remove(i);
            else mounts.set(i, mounts.get(i) + File.separator + RadioSvc.recordingLibrary.getSubFolderName());
        }
        mounts.add(0, def.path);

        // select current
        int idx = 0;
        // With no user dir, or one that is not in the list, the default row at index 0 stays
        // checked.
        if (opt != null) {
            for (int i=0; i<mounts.size(); i++) {
                if (mounts.get(i).equals(opt.path)) {
                    idx = i;
                    break;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(res.getString(R.string.s_recording) + " : " + res.getString(R.string.s_saveFolder));

        final String[] dirs = mounts.toArray(new String[0]);
        builder.setSingleChoiceItems(dirs, idx, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The range check keeps selection null for an index outside the array.
                if (which >= 0 && which < dirs.length) selection[0] = dirs[which];

            }
        });


        builder.setPositiveButton(res.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (selection[0] != null) {
                    Toast.makeText(context, toDisplayPath(selection[0]), Toast.LENGTH_LONG).show();
                    // The save happens only on OK; tapping rows alone changes nothing stored.
                    RadioSvc.recordingLibrary.setSaveDir(selection[0]);
                }

            }
        });
        builder.setNegativeButton(res.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel only prints; nothing is saved.
                System.out.println("Cancel");
            }
        });


        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows no picker. It displays the default folder path together with the localized message,
     * and no setting is changed.
     */
    private static void showKitKatSaveWarning(final MainActivity activity) {
        final Resources res = activity.getResources();
        final SaveDir def = RadioSvc.recordingLibrary.getDefaultDir(); // default dir
        final String msg = res.getString(R.string.msg_kitkat_cant_save);
        Notifier.show(res.getString(R.string.action_recSaveFolder), def.path + "\n\n(" + msg + ")");
    }

    /**
     * Shows only the user's folder, or "? ? ?" when there is none, plus a button that opens the
     * system folder picker through MainActivity.startForResult. A picked tree replaces the pending
     * selection. OK saves it, and both OK and Cancel pass the current selection to the callback.
     * That selection can be null if no folder was ever chosen.
     */
    private static void showSafSaveFolderDialog(final MainActivity context, final SaveFolderCallback callback) {
        final Resources res = context.getResources();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View pickerView = inflater.inflate(R.layout.view_save_nodef, null);

        final TextView dirText = pickerView.findViewById(R.id.txDir1);
        final Button selectButton = pickerView.findViewById(R.id.btSelect);

        // user choice only
        final String[] selection = new String[1];
        SaveDir candidate = RadioSvc.recordingLibrary.getUserDir();
        // The selection starts as the stored path, so pressing OK without picking saves the same
        // value again.
        selection[0] = candidate != null? candidate.path : null;

        // toDisplayPath returns the placeholder unchanged because it does not start with
        // "content:".
        if (candidate == null) {dirText.setText(toDisplayPath("? ? ?"));}
        else dirText.setText(toDisplayPath(candidate.path));

        selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // Asks the picker to grant read, write, persistable and prefix access on the
                // chosen tree.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

                context.startForResult(intent, new MainActivity.ResultCallback() {
                    @Override
                    public void onResult(Intent data, int resultCode) {
                        if (resultCode == Activity.RESULT_OK) {
                            Uri treeUri = data.getData();
                            // Only the read and write bits present on the result are persisted.
                            // takePersistableUriPermission keeps that access across restarts,
                            // which allows the stored URI string to be used again later.
                            int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            context.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                            // The tree URI string, not a file path, becomes the pending save dir.
                            selection[0] = treeUri.toString();
                            dirText.setText(toDisplayPath(selection[0]));
                            Log2.d(TAG, "selected: " + selection[0]);
                            dirText.invalidate();
                        } else {
                            Log2.d(TAG, "canceled");
                        }
                    }
                });
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(res.getString(R.string.s_recording) + " : " + res.getString(R.string.s_saveFolder));

        builder.setPositiveButton(res.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (selection[0] != null) {
                    Toast.makeText(context, toDisplayPath(selection[0]), Toast.LENGTH_LONG).show();
                    RadioSvc.recordingLibrary.setSaveDir(selection[0]);
                }

                // The callback runs after the save, with the same value that was just stored.
                if (callback != null) {
                    callback.onFolderSelected(selection[0]);
                }

            }
        });
        builder.setNegativeButton(res.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                System.out.println("Cancel");

                // Cancel still reports the current selection. A tree picked during this dialog
                // already has its permission taken but is not saved as the save dir.
                if (callback != null) {
                    callback.onFolderSelected(selection[0]);
                }
            }
        });

        builder.setView(pickerView);
        builder.show();
    }

    /**
     * Receives the selection after OK or Cancel in the two picker dialogs. The argument is a path
     * or content URI string, or null.
     */
    public interface SaveFolderCallback {
        void onFolderSelected(String uri);
    }

    /**
     * Starts from the user dir, or the default when there is none. The default button is disabled
     * whenever the shown folder is the default; picking a tree enables it again, and pressing it
     * goes back to the default path.
     */
    private static void showSaveFolderViewDialog(final MainActivity context, final SaveFolderCallback callback) {

        final Resources res = context.getResources();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View pickerView = inflater.inflate(R.layout.view_save, null);

        final TextView dirText = pickerView.findViewById(R.id.txDir1);
        final Button selectButton = pickerView.findViewById(R.id.btSelect);
        final Button defaultButton = pickerView.findViewById(R.id.btDefault);

        // default dir, user choice
        final String[] selection = new String[1];
        final SaveDir def = RadioSvc.recordingLibrary.getDefaultDir();
        SaveDir user = RadioSvc.recordingLibrary.getUserDir();
        // From here on user is never null, so selection[0] always starts with a real path in this
        // variant.
        if (user == null) user = def;

        selection[0] = user.path;
        // Compares paths rather than objects, so a user dir that equals the default path also
        // disables the button.
        if (user.path.equals(def.path)) defaultButton.setEnabled(false);
        dirText.setText(toDisplayPath(user.path));

        selectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

                context.startForResult(intent, new MainActivity.ResultCallback() {
                    @Override
                    public void onResult(Intent data, int resultCode) {
                        if (resultCode == Activity.RESULT_OK) {
                            Uri treeUri = data.getData();
                            int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            context.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                            selection[0] = treeUri.toString();
                            dirText.setText(toDisplayPath(selection[0]));
                            defaultButton.setEnabled(true);
                        } else {
                            Log2.d(TAG, "canceled");
                        }
                    }
                });
            }
        });

        defaultButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selection[0] = def.path;
                // The default is a plain path, so it is shown without toDisplayPath; for a plain
                // path that function would return it unchanged anyway.
                dirText.setText(def.path);
                defaultButton.setEnabled(false);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(res.getString(R.string.s_recording) + " : " + res.getString(R.string.s_saveFolder));

        builder.setPositiveButton(res.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (selection[0] != null) {
                    Toast.makeText(context, toDisplayPath(selection[0]), Toast.LENGTH_LONG).show();
                    // Saves either the default path or a content tree URI; both forms go through
                    // the same setter.
                    RadioSvc.recordingLibrary.setSaveDir(selection[0]);
                }

                if (callback != null) {
                    callback.onFolderSelected(selection[0]);
                }
            }
        });
        builder.setNegativeButton(res.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                System.out.println("Cancel");

                if (callback != null) {
                    // Cancel reports the pending value even though it was not saved.
                    callback.onFolderSelected(selection[0]);
                }
            }
        });

        builder.setView(pickerView);
        builder.show();
    }

    // turns a content tree uri into "[volume]/relative/path"; plain paths pass through
    private static String toDisplayPath(String uri) {
        // Plain paths are returned unchanged, including placeholders such as "? ? ?".
        if (!uri.startsWith("content:")) return uri;

        // The decoded path of a tree URI has the form /tree/volume:relative. The part before the
        // first colon holds the volume id after its last slash. Example: /tree/primary:Music
        // becomes [primary]/Music.
        String name = Uri.parse(uri).getPath();
        int colonIndex = name.indexOf(':');
        // With no colon, or a colon as the last character, the decoded path is returned as is; for
        // example, /tree/primary: stays unchanged.
        if (colonIndex != -1 && colonIndex < name.length() - 1) {
            String relPath = name.substring(colonIndex + 1);
            String mount = name.substring(0, colonIndex);
            int lastSlashIndex = mount.lastIndexOf('/');
            // When there is no slash before the colon, or the slash is its last character, the
            // volume is shown as "/".
            if (lastSlashIndex != -1 && lastSlashIndex < mount.length() - 1) {
                mount = mount.substring(lastSlashIndex + 1);
            }
            else {
                mount = "/";
            }
            name = "[" + mount + "]/" + relPath;
        }
        return name;
    }

    /**
     * Each row pairs a format constant with a label. The stored format int is matched to its row,
     * with row 0 (MKA) checked when there is no match, and a tap saves that constant at once.
     */
    public static void showRecordFormatDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources res = context.getResources();

        final int[] cList = new int[] {YPlayer.FORMAT_MKA, YPlayer.FORMAT_MP2, YPlayer.FORMAT_MP3};
        final String[] strList = new String[] {
                "MKA : Matroska-Opus\n" + res.getString(R.string.s_bestQuality),
                "MP2 : MPEG-1 Layer II\n" + res.getString(R.string.s_mostPowerSave),
                "MP3 : MPEG-1 Layer III\n" + res.getString(R.string.s_mostCommon)};

        int ci = 0;
        int selected = ((Settings) AppCore.getInstance().getPrefs().getSettingsData().getValue()).getRecordFormat();
        for (int i = 0; i<cList.length; i++) {
            if (cList[i] == selected) {
                ci = i;
                break;
            }
        }

        builder.setTitle(res.getString(R.string.s_recording) + " : " + res.getString(R.string.s_fileFormat))
                .setSingleChoiceItems(strList, ci, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        AppCore.getInstance().getPrefs().setRecordFormat(cList[i]);
                    }
                })
                .setPositiveButton(res.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {}
                });
        builder.show();
    }

    /**
     * Bitrates are listed from high to low, and the labels are built from the same array, so 128
     * becomes "128 kbps". A stored bitrate outside these four values leaves the first row, 160,
     * checked.
     */
    public static void showBitrateDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Resources res = context.getResources();

        final int[] cList = new int[] {160, 128, 96, 64 };
        String[] strList = new String[4];
        for (int i=0; i<4; i++) strList[i] = cList[i] + " kbps";

        int ci = 0;
        int selected = ((Settings) AppCore.getInstance().getPrefs().getSettingsData().getValue()).getBitrate();
        for (int i = 0; i<4; i++) {
            if (cList[i] == selected) {
                ci = i;
                break;
            }
        }

        builder.setTitle(res.getString(R.string.s_recording) + " : " + res.getString(R.string.s_quality))
                .setSingleChoiceItems(strList, ci, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        AppCore.getInstance().getPrefs().setBitrate(cList[i]);
                    }
                })
                .setPositiveButton(res.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {}
                });
        builder.show();
    }

    /**
     * Collects candidate storage roots from environment variables and keeps each one only if
     * File.canWrite returns true at call time, so the list can be empty. It holds at most one
     * primary entry, followed by every writable secondary path in the order given.
     */
    public static List<String> getWritableStorageDirs() {
        List<String> list = new ArrayList<>();

        String rawExt = System.getenv("EXTERNAL_STORAGE");
        String rawSec = System.getenv("SECONDARY_STORAGE");
        String emuExt = System.getenv("EMULATED_STORAGE_TARGET");

        // raw external storage when no emulated storage is set, else the emulated one
        if (TextUtils.isEmpty(emuExt)) {
            if (TextUtils.isEmpty(rawExt)) {
                // When neither variable is set, a fixed path is tried instead.
                File f = new File("/storage/sdcard0");
                boolean writeable = f.canWrite();
                Log2.e(TAG, "rawExt1: /storage/sdcard0 write:" + writeable);
                if (writeable) list.add("/storage/sdcard0");
            }
            else {
                File f = new File(rawExt);
                boolean writeable = f.canWrite();
                Log2.e(TAG, "rawExt2 " + rawExt +" writable:" + writeable);
                if (writeable) list.add(rawExt);
            }
        }
        else {
            // find user_id
            String uid = "";
            // If the last segment of the external storage path parses as an integer, it is taken
            // as a user id and appended to the emulated root. For example, /storage/emulated/0
            // gives uid "0" and the path root/0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                final String[] folders = slashPattern.split(path);
                final String lastSegment = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    // The parse serves only as a digit test and its value is discarded. A
                    // NumberFormatException leaves isDigit false, so uid stays empty.
                    Integer.valueOf(lastSegment);
                    isDigit = true;
                } catch (NumberFormatException e) {
                }
                uid = isDigit ? lastSegment : "";
            }

            String path = emuExt;
            if (!TextUtils.isEmpty(uid)) {
                path = path + File.separator + uid;
            }

            File f = new File(path);
            boolean writeable = f.canWrite();
            Log2.e(TAG, "emuExt: " + emuExt +" writa: " + writeable);
            if (writeable) list.add(path);
        }

        // other external
        if (!TextUtils.isEmpty(rawSec)) {
            // The variable may hold several paths joined by the path separator, which is ':' on
            // Android; each path is checked on its own.
            String[] tokens = rawSec.split(File.pathSeparator);
            for (String token : tokens) {
                File ff = new File(token);
                boolean writeable = ff.canWrite();
                Log2.e(TAG, "sec: " + token + " writeable=" + writeable);
                if (writeable) list.add(token);
            }
        }

        // The caller may change the returned list; showLegacySaveFolderDialog removes and rewrites
        // its entries.
        return list;
    }

}
