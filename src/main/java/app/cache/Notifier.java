/*
 * Shows a message to the user. The static show uses a dialog on RadioSvc.mainActivity when one is
 * set, and otherwise hands the message to RadioSvc.notifier. showMessage posts a notification;
 * from Android O it first registers the channel.
 */
package app.cache;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.sqgy.taiwanradio.R;
import com.wxyz.radio.mgr.RadioSvc;

/**
 * Shows a message to the user: in a dialog on the shown activity, or else as a notification.
 */
public class Notifier {
    private static final String CHANNEL = "messages";

    private final Context context;
    /**
     * Starts at 1 and rises with each message, so every notification gets its own id.
     */
    private int nextId = 1;

    public Notifier(Context context) {
        this.context = context;
    }

    /** In a dialog when an activity is shown, else as a notification. */
    public static void show(String title, String message) {
        Context activity = RadioSvc.mainActivity;
        if (activity == null) {
            RadioSvc.notifier.showMessage(title, message);
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(activity.getString(R.string.str_ok), null).show();
    }

    /** As a notification. */
    public void showMessage(String title, String message) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O, a notification needs a channel, and registering the same id again keeps the
            // one channel.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(context, CHANNEL);
        }
        else {
            b = new Notification.Builder(context);
        }
        // The content text shows one line; BigTextStyle shows the whole message when the
        // notification is expanded.
        b.setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message));
        // A new id each time means a message never replaces the one shown before it.
        nm.notify(nextId++, b.build());
    }
}
