/*
 * Keeps a running count of the bytes this app has received. While the PlayerHost is resumed, a
 * task on the main looper reads the app's receive counter every 3 seconds. It adds the change
 * since the last reading to totalRxBytes and notifies every listener. Pause and stop cancel the
 * task, and reset zeroes the count.
 */
package app.cache;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Monitors network traffic.
 */
public class TrafficMonitor {
    List<TrafficListener> listeners = new ArrayList<TrafficListener>();
    PollTask pollTask;
    Handler handler;
    /**
     * -1 means there is no baseline yet, so the first poll after construction or onReset only
     * records the counter.
     */
    long lastRxBytes = -1;
    long totalRxBytes = 0;

    PlayerHost source;
    MonitorCallback callback;

    public TrafficMonitor(PlayerHost s) {
        this.source = s;
        // The main looper runs each poll, so listeners are notified on the main thread.
        handler = new Handler(Looper.getMainLooper());
        pollTask = new PollTask();
        callback = new MonitorCallback();
        // Registering only subscribes; polling starts when onResume posts the first task.
        s.addCallbacks(callback);
    }

    public interface TrafficListener {
        void onTrafficUpdate();
    }

    public void addListener(TrafficListener tl) {
        listeners.add(tl);
    }

    public void removeListener(TrafficListener tl) {
        listeners.remove(tl);
    }

    public long getTotalRxBytes() {
        return totalRxBytes;
    }

    private void notifyListeners() {
        for (TrafficListener tl : listeners) {
            tl.onTrafficUpdate();
        }
    }

    class PollTask implements Runnable {
        int uid;

        public PollTask() {
            uid = android.os.Process.myUid();
        }

        @Override
        public void run() {
            long curBytes = TrafficStats.getUidRxBytes(uid);
            if (lastRxBytes >= 0) {
                // For example, readings of 5,000 and then 8,000 add 3,000 to the total.
                totalRxBytes += (curBytes - lastRxBytes);
            }
            lastRxBytes = curBytes;
            notifyListeners();

            // The task reschedules itself, so polling continues until onPause or onStop removes
            // it.
            handler.postDelayed(this, 3000);
        }
    }

    class MonitorCallback extends PlayerCallbacks {
        @Override
        public void onPause() {
            handler.removeCallbacks(pollTask);
        }

        @Override
        public void onResume() {
            // The first poll runs 3 seconds after resume, not immediately.
            handler.postDelayed(pollTask, 3000);
        }

        @Override
        public void onStop() {
            handler.removeCallbacks(pollTask);
        }

        @Override
        public void onReset() {
            // The total restarts from zero and the baseline is dropped, and listeners see the
            // zeroed total right away.
            lastRxBytes = -1;
            totalRxBytes = 0;
            notifyListeners();
        }
    }
}
