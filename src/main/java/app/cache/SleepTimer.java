/*
 * Stops playback after a chosen number of minutes and fades the volume down just before the end.
 * start records an end time and schedules checkTimer once a minute on a single-thread executor,
 * beginning immediately. Each check either reports the minutes left to listeners or, once ten
 * seconds or less remain, tells the player and listeners the timer finished and stops the
 * schedule. A check with 70 seconds or less left also starts a FadeOutTask on its own thread,
 * which lowers the volume from eleven seconds before the end. Timer state changes happen under
 * lock, and SleepDialog lets the user pick a duration that is then started or cancelled.
 */
package app.cache;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.sqgy.taiwanradio.R;
import com.wxyz.radio.mgr.RadioSvc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Sleep timer, going from playing to stop
 */
public class SleepTimer implements SleepControl {
    private static final String TAG = "elv";

    /**
     * Non-null only while a timer is running; checkTimer, cancel and getRemainingMinutes treat
     * null as no timer.
     */
    private ScheduledFuture<?> timerFuture;
    private int sleepMinutes;
    private long endTime;
    private ScheduledExecutorService executor;

    /**
     * CopyOnWriteArrayList lets listeners be added or removed from other threads while a
     * notification loop iterates over a snapshot.
     */
    private List<SleepListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(SleepListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(SleepListener listener) {
        listeners.remove(listener);
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public int getRemainingMinutes() {
        if (timerFuture == null)
            return 0;

        // Rounds a partial minute up. 120000 ms left gives 119000/60000 + 1 = 2, and 1000 ms left
        // gives 0 + 1 = 1. 200000 ms past the end gives -3 + 1 = -2, which is clamped to 0.
        long minutes = (getEndTime() - 1000 - System.currentTimeMillis()) / 60000 + 1;
        if (minutes < 0)
            return 0;

        return (int) minutes;
    }

    @Override
    public void start(final int minutes)
    {
        Runnable checktimerRunnable = new Runnable() {
            @Override
            public void run() {
                checkTimer();
            }
        };

        // cancel() takes the same lock again, which Java monitors allow for the owning thread, so
        // a running timer is stopped and its listeners told before the new one starts.
        synchronized (lock)
        {
            cancel();
            // This is an int product. The dialog's largest choice, 23:59 or 1439 minutes, gives
            // 86,340,000 ms, well inside int range.
            endTime = System.currentTimeMillis() + minutes * 1000 * 60;
            sleepMinutes = minutes;
            if (executor == null)
                executor = Executors.newSingleThreadScheduledExecutor();
            // An initial delay of 0 runs the first check right away, and it reports the full
            // duration as a tick.
            timerFuture = executor.scheduleAtFixedRate(checktimerRunnable, 0, 1, TimeUnit.MINUTES);
            // This is called once timerFuture is set, so listeners get the minutes left in
            // onStarted; the first tick waits for lock until then.
            notifyStarted();
        }
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            if (timerFuture != null) {
                // Also stops the last fade task, or the placeholder, since fadeOut is never null
                // after construction; listeners hear onCancelled only when a timer was actually
                // running.
                timerFuture.cancel(true);
                fadeOut.cancel();
                notifyCancelled();
                timerFuture = null;
            }
        }
    }

    @Override
    public void showDialog() {
        // Opens the dialog preset to the duration last passed to start, or to 5 minutes if none
        // was.
        new SleepDialog(RadioSvc.getAnyContext(), this.sleepMinutes).show();
    }

    private void notifyCancelled() {
        for (SleepListener l : listeners) {
            // Each listener is called inside its own try, so one that throws doesn't keep the rest
            // from being told; the other notify methods do the same.
            try {
                l.onCancelled(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyStarted() {
        // Computed once before the loop, so every listener gets the same value.
        int minutes = getRemainingMinutes();
        for (SleepListener l : listeners) {
            try {
                l.onStarted(this, minutes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyTick() {
        int minutes = getRemainingMinutes();
        for (SleepListener l : listeners) {
            try {
                l.onTick(this, minutes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyFinished() {
        // The player is told before the listeners, so this still runs even if every listener
        // throws.
        RadioSvc.player.onSleepTimerFinished();

        for (SleepListener l : listeners) {
            try {
                l.onFinished(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Taken by start, cancel and checkTimer, so callers and the executor thread don't change
     * timerFuture or the end time at the same moment.
     */
    Object lock = new Object();
    private void checkTimer() {
        synchronized (lock)
        {
            if (timerFuture == null)
                return;

            long ct = System.currentTimeMillis();
            // A check that runs late past the end time, e.g. after the device slept, finishes the
            // timer.
            long delta = getEndTime() - ct;

            // With checks a minute apart, a 5 minute timer ticks at about 300, 240, 180, 120 and
            // 60 seconds left. It starts the fade on the 60 second tick and finishes on the next
            // check, at about 0.
            if (delta > 0 && delta > 10000)
            {
                // decrement timer and fadeout if nearly zero
                notifyTick();

                if (delta <= 70000) {
                    // Replaces the field so cancel() reaches this task; the fade begins 11
                    // intervals, here 11 seconds, before the end time.
                    fadeOut = new FadeOutTask(getEndTime(), 1000);
                    fadeOut.start();
                }
            }
            else
            {
                notifyFinished();
                // Cancelling the periodic future stops further checks, and the null marks the
                // timer idle for getRemainingMinutes and cancel.
                timerFuture.cancel(true);
                timerFuture = null;
            }
        }
    }


    /**
     * Zero minutes, as from the 0 preset, means cancel instead of start.
     */
    private void setTimer(int minutes)
    {
        if (minutes == 0)
            cancel();
        else
            start(minutes);
    }

    private void pausePlayer() {
        RadioSvc.player.pause();
    }

    private void resumePlayer() {
        RadioSvc.player.resume();
    }

    private boolean isPlaying()
    {
        return RadioSvc.player.isPlaying();
    }

    private boolean isPlayerActive()
    {
        return RadioSvc.player.isActive();
    }

    private void setVolume(float rate)
    {
        RadioSvc.player.setVolume(rate);
    }

    class SleepDialog {

        private Context context;
        private int minutes;

        public SleepDialog(Context context, int minutes) {
            this.context = context;
            this.minutes = minutes;
            // Falls back to 5 minutes when no length is known, so the picker doesn't open at 0:00.
            if (minutes <= 0)
                this.minutes = 5;
        }

        /**
         * The preset buttons map in order to these minute values; choosing 0 and confirming
         * cancels the timer.
         */
        private final int presetMinutes[] = { 0, 10, 20, 30, 45 };
        private final int presetCount = presetMinutes.length;
        TimePicker timePicker;
        Button presetButtons[] = new Button[presetMinutes.length];

        public void show()
        {
            final Resources res = context.getResources();
            final String minuteLabel= res.getString(R.string.timer_minute);
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vdialog = inflater.inflate(R.layout.dialog_sleep, null);

            dialog.setView(vdialog);
            dialog.setCancelable(false);
            dialog.setTitle(res.getString(R.string.action_sleep));

            dialog.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            dialog.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    applySelection();
                }
            });

            timePicker = (TimePicker)vdialog.findViewById(R.id.timePicker);

            presetButtons[0] = (Button)vdialog.findViewById(R.id.bt0);
            presetButtons[1] = (Button)vdialog.findViewById(R.id.bt1);
            presetButtons[2] = (Button)vdialog.findViewById(R.id.bt2);
            presetButtons[3] = (Button)vdialog.findViewById(R.id.bt3);
            presetButtons[4] = (Button)vdialog.findViewById(R.id.bt4);

            timePicker.setIs24HourView(true);

            for (int i= 0; i < presetButtons.length; i++)
            {
                presetButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All presets are under an hour, so the hour is reset to 0 and the clicked
                        // button's minutes are set.
                        timePicker.setCurrentHour(0);
                        for (int j=0; j < presetCount; j++)
                            if (presetButtons[j] == v) {
                                timePicker.setCurrentMinute(presetMinutes[j]);
                            }
                    }
                });
            }

            updatePicker();

            AlertDialog a = dialog.create();
            a.show();
        }

        private void updatePicker()
        {
            // Splits minutes for the picker; for example, 75 becomes hour 1 and minute 15.
            timePicker.setCurrentHour(minutes / 60);
            timePicker.setCurrentMinute(minutes % 60);
        }

        private void applySelection()
        {
            // Reverses updatePicker: hour 1 and minute 15 give 75 minutes, which setTimer starts,
            // while 0:00 gives 0, which cancels.
            minutes= timePicker.getCurrentHour().intValue() * 60;
            minutes+= timePicker.getCurrentMinute().intValue();
            setTimer(minutes);
        }

    }

    private FadeOutTask fadeOut;

    class FadeOutTask implements Runnable
    {
        private long startTime;
        private int intervalMs;
        private boolean started=false;
        /**
         * Volatile because cancel() is called from other threads while run() polls the flag on the
         * fade thread.
         */
        private volatile boolean cancelled=false;

        FadeOutTask(long endTime, int fadeInterval) {
            this.intervalMs = fadeInterval;
            // With fadeInterval 1000, the fade starts 11000 ms before the given end time.
            this.startTime = endTime - fadeInterval * 11;
        }

        public void start()
        {
            // Guards against starting a second thread for the same task; each fade uses a new
            // task.
            if (started == false)
            {
                started= true;
                new Thread(this).start();
            }
        }
        public void cancel()
        {
            cancelled= true;
        }

        @Override
        public void run()
        {
            // Sleeps one interval at a time until the start time has passed or the task is
            // cancelled.
            while (cancelled == false)
            {
                try { Thread.sleep(intervalMs); } catch(Exception e) {}

                if (System.currentTimeMillis() - startTime < 0)
                    continue;

                break;
            }

            // Skips the whole fade when the player is inactive, leaving the volume unchanged.
            if (isPlayerActive() == false)
            {
                return;
            }

            // The player keeps playing while the volume is lowered. After the loop, resumePlayer
            // is called only if isPlaying() reports true.
            while (cancelled == false)
            {
                long dt = System.currentTimeMillis() - startTime;
                DebugLog.d(TAG, "fadeout 2");
                // dt / intervalMs is whole-number long division, so the volume drops in 0.1 steps
                // once per interval. For example, dt 3500 gives 1.0 - 0.1*3 = 0.7. Around dt 10000
                // the rate reaches about 0 and the loop ends.
                float rate = 1.0f - 0.1f*(dt / intervalMs);
                setVolume(rate);

                try { Thread.sleep(intervalMs); } catch(Exception e) {}

                // if user quit, we should halt fade out
                if (isPlaying() == false)
                    break;
                if (rate <= 0.01f)
                    break;
            }

            DebugLog.d(TAG, "fadeout 3");
            if (isPlaying())
                resumePlayer();
        }
    }

    public SleepTimer()
    {
        // Starts with an unstarted placeholder, so cancel() can call fadeOut.cancel() without a
        // null check before any fade has been created.
        this.fadeOut= new FadeOutTask(0, 1000);
    }
}
