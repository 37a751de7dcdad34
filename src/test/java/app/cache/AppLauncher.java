/*
 * Drives the real app under Robolectric from a list of text steps, printing after each one the
 * texts drawn on the screen and on any dialog shown. start fills a local server with playlists,
 * metadata and a schedule and sets it as the proxy, then builds MainActivity, which in turn starts
 * the app's components. step parses one step into taps, drags, menu choices, clicks, picker
 * answers or waits, and always ends with idle, which advances the main looper while the player's
 * threads run in real time and redraws dirty views. show and texts read the screen by drawing it
 * onto a canvas that records text calls instead of painting them.
 */
package app.cache;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.sqgy.bestradios.MainActivity;
import com.sqgy.taiwanradio.R;
import com.wxyz.radio.mgr.RadioSvc;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, takes the steps given in -Dsteps (separated by ';') and prints
 * what the screen shows after each. A local server stands in for the stations' hosts (as their
 * http proxy), so every station whose stream is "on the net" plays from it. Steps:
 * page N | tap X Y | long X Y | row N | longrow N | drag N M | filter TEXT | menu TITLE |
 * click TEXT (a button of the screen or its dialog) | pick DIR | back | wait MS | shot FILE.png
 * <pre>mvn -q test -Dtest=AppLauncher -Dsteps="row 0; wait 3000; page 1; shot player.png"</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = PlayerCompanionsTest.ShadowRxBytes.class)
public class AppLauncher {
    MainActivity activity;
    StationServer server;
    /**
     * 540 by 960 pixels is the 360 by 640 dp of the configured screen at hdpi's 1.5 scale; idle
     * draws into it only so views get drawn, and nothing reads it.
     */
    private final Bitmap frame = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);

    @Test
    public void run() throws Exception {
        start();
        try {
            System.out.println(show());
            // With no steps property only the starting screen is printed.
            for (String step : System.getProperty("steps", "").split(";")) {
                if (step.trim().isEmpty()) continue;
                step(step.trim());
                System.out.println("== " + step.trim() + "\n" + show());
            }
        } finally {
            server.close();
        }
    }

    /** Starts the local station server and the app. */
    void start() throws Exception {
        server = new StationServer();
        server.proxy();
        // Three stations get a playlist whose single entry names their stream on the proxied host.
        for (String name : new String[] {"news1", "rock", "hits1"}) {
            server.put("/" + name + ".pls", "[playlist]\nFile1=http://stream.example/stream/" + name + "\n");
        }
        server.put("/talk/live.m3u8", "#EXTM3U\nhttp://stream.example/stream/talk\n");
        server.put("/hits2.m3u8", "#EXTM3U\nhttp://stream.example/stream/hits2\n");
        server.put("/XML-JSON.aspx?feedUrl=xml/news1", MetaManagerTest.arn("Morning news", false, true));
        String day = "{\"events\":[{\"name\":\"Jazz all day\",\"description\":\"\",\"utcOffset\":\"480\","
                + "\"startTime\":\"2020-01-01T00:00:00\",\"endTime\":\"2020-01-01T23:59:00\"}]}";
        // The schedule repeats the same one-event day seven times.
        server.put("/eng.json", "{\"schedule\":[" + String.join(",", java.util.Collections.nCopies(7, day)) + "]}");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A single looper pass with no wait, to run what the activity posted while starting.
        idle(0);
    }

    /** Takes the steps in turn. */
    void step(String... steps) throws Exception {
        for (String step : steps) step(step);
    }

    private void step(String step) throws Exception {
        // The verb and the rest of the step; n splits the rest again for steps that take two
        // numbers.
        String[] a = step.split("\\s+", 2);
        String arg = a.length > 1 ? a[1] : "";
        String[] n = arg.split("\\s+");
        switch (a[0]) {
            case "page": activity.selectPage(Integer.parseInt(arg)); break;
            case "tap": touch(Integer.parseInt(n[0]), Integer.parseInt(n[1]), 0); break;
            // The press lasts 100 ms past the long-press threshold.
            case "long": touch(Integer.parseInt(n[0]), Integer.parseInt(n[1]), NativeWindow.LONG_PRESS_MS + 100); break;
            case "row": touch(rowX(false), rowY(Integer.parseInt(arg)), 0); break;
            case "longrow": touch(rowX(false), rowY(Integer.parseInt(arg)), NativeWindow.LONG_PRESS_MS + 100); break;
            // The drag starts at the row's grip column, not its middle.
            case "drag": drag(rowX(true), rowY(Integer.parseInt(n[0])), rowY(Integer.parseInt(n[1]))); break;
            case "filter": ((EditText) activity.findViewById(R.id.filter)).setText(arg); break;
            case "menu": menu(arg); break;
            case "click": if (!click(top(), arg)) System.out.println("nothing to click: " + arg); break;
            case "pick": pick(new File(arg)); break;
            case "back": activity.onBackPressed(); break;
            case "wait": idle(Long.parseLong(arg)); break;
            case "shot": shot(arg); break;
            default: throw new IllegalArgumentException("unknown step: " + step);
        }
        // Every step ends with one looper pass, so its posted work has run before the screen is
        // printed.
        idle(0);
    }

    /** Runs the main looper until done, for 15 s at most. */
    void until(BooleanSupplier done) throws InterruptedException {
        // 300 passes of 50 ms give the 15 s; the assert fails if the condition still does not
        // hold.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) idle(50);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Runs the main looper for ms while the player's threads run in real time, and draws the
     * screen when a view asked for it, as a device's frames would.
     */
    void idle(long ms) throws InterruptedException {
        // Takes ms / 50 + 1 passes; for example wait 3000 runs 61 passes of 50 ms, while ms 0 runs
        // one pass that idles for zero time.
        for (long t = 0; t <= ms; t += 50) {
            // The shadowed received-bytes counter reports what the server has sent so far.
            PlayerCompanionsTest.ShadowRxBytes.rx = server.sent.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms == 0 ? 0 : 50));
            View root = activity == null ? null : activity.getWindow().getDecorView();
            // Drawn only when a view is dirty, as a device draws only after an invalidate.
            if (root != null && root.isDirty()) root.draw(new Canvas(frame));
            // The real sleep lets the player's threads advance along with the looper's simulated
            // time.
            if (ms > 0) Thread.sleep(50);
        }
    }

    View page() {
        return ((ViewGroup) activity.findViewById(R.id.pages)).getChildAt(0);
    }

    /** The list window of the page shown. */
    ListWindow window() {
        ListWindows w = RadioSvc.listWindows;
        Object page = activity.getFragmentManager().findFragmentById(R.id.pages);
        // Any other page, the player included, falls back to the channel window.
        return page instanceof GroupFragment ? w.getGroupWindow()
                : page instanceof RecordFragment ? w.getRecordWindow() : w.getChannelWindow();
    }

    private int rowX(boolean grip) {
        int[] at = new int[2];
        page().getLocationInWindow(at);
        // The grip sits rowHeight / 4 in from the right edge, otherwise the middle; for example
        // width 540 and rowHeight 96 give 516 or 270 past the page's left edge.
        return at[0] + (grip ? window().width - window().rowHeight / 4 : window().width / 2);
    }

    private int rowY(int row) {
        int[] at = new int[2];
        page().getLocationInWindow(at);
        // The middle of the row counted from the page's top; row 2 with rowHeight 96 lies at 2 *
        // 96 + 48 = 240.
        return at[1] + row * window().rowHeight + window().rowHeight / 2;
    }

    private void touch(int x, int y, long holdMs) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The hold runs the looper and real time, so timers such as the long press can fire before
        // the lift.
        idle(holdMs);
        long up = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void drag(int x, int fromY, int toY) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten moves 30 ms apart; y steps by integer division, so a drag from 100 to 300 moves to
        // 120 first and reaches 300 on the tenth.
        for (int i = 1; i <= 10; i++) {
            idle(30);
            int y = fromY + (toY - fromY) * i / 10;
            root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Holds still at the target for 200 ms before lifting there.
        idle(200);
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
    }

    private void menu(String title) {
        // Inflates the activity's own menu and calls its handler directly, matching the item by
        // its shown title.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                activity.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        throw new IllegalArgumentException("no menu item " + title);
    }

    /**
     * Answers the folder picker that the app opened last with the folder dir (made if missing),
     * served as a document tree by FolderDocumentsProvider.
     */
    private void pick(File dir) {
        dir.mkdirs();
        Intent picked = new Intent().setData(FolderDocumentsProvider.install(dir))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Answers the next activity that was started for a result, so MainActivity's
        // onActivityResult runs the callback stored for that request code.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
    }

    /** The dialog's window when one shows, else the screen's. */
    private View top() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is still showing.
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private static boolean click(View v, String text) {
        // The text must equal one whole line of a shown view's text, not just contain it.
        if (v instanceof TextView && Arrays.asList(((TextView) v).getText().toString().split("\n")).contains(text) && v.isShown()) {
            View item = v;
            while (item.getParent() instanceof View && !(item.getParent() instanceof AbsListView)) item = (View) item.getParent();
            // A view that is not inside a list is clicked directly.
            if (!(item.getParent() instanceof AbsListView)) return v.performClick();
            AbsListView list = (AbsListView) item.getParent();
            int row = list.getPositionForView(item);
            // Inside a list the row is clicked through the list, so the list's item listener gets
            // the row's position and id.
            return list.performItemClick(item, row, list.getItemIdAtPosition(row));
        }
        // Searches depth-first, and the first match is clicked.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private void shot(String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        View top = top();
        if (top != root) {
            // The dialog is drawn centered over the screen, where its window would be.
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts drawn on the screen (and on a dialog over it), line by line from the top. */
    String show() {
        StringBuilder text = new StringBuilder(texts(activity.getWindow().getDecorView()));
        if (top() != activity.getWindow().getDecorView()) text.append("-- dialog --\n").append(texts(top()));
        return text.toString();
    }

    static String texts(View root) {
        final TreeMap<Integer, List<float[]>> rows = new TreeMap<Integer, List<float[]>>();
        final List<String> strings = new ArrayList<String>();
        // At least 1 by 1, because a bitmap of zero width or height cannot be created.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap) {
            void add(String s, float x, float y) {
                float[] p = mapPoint(x, y);
                // Texts are grouped by their screen y divided by 8 and rounded, so baselines at
                // 100 and 103 share row 13 and 108 starts row 14; each entry keeps its x and the
                // index of its string.
                rows.computeIfAbsent(Math.round(p[1] / 8), k -> new ArrayList<float[]>()).add(new float[] {p[0], strings.size()});
                strings.add(s);
            }

            float[] mapPoint(float x, float y) {
                float[] p = {x, y};
                // The canvas's current matrix holds the offsets of the views being drawn, so the
                // point maps to screen coordinates.
                getMatrix().mapPoints(p);
                return p;
            }

            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                add(s, x, y);
            }

            @Override
            public void drawText(CharSequence s, int start, int end, float x, float y, Paint paint) {
                add(s.subSequence(start, end).toString(), x, y);
            }

            @Override
            public void drawText(char[] s, int index, int count, float x, float y, Paint paint) {
                add(new String(s, index, count), x, y);
            }

            @Override
            public void drawTextRun(CharSequence s, int start, int end, int cs, int ce, float x, float y, boolean rtl, Paint p) {
                add(s.subSequence(start, end).toString(), x, y);
            }

            @Override
            public void drawTextRun(char[] s, int index, int count, int cs, int cc, float x, float y, boolean rtl, Paint p) {
                add(new String(s, index, count), x, y);
            }
        });
        StringBuilder out = new StringBuilder();
        for (List<float[]> row : rows.values()) {
            // Within a row, texts run left to right and are joined by two spaces; a row always has
            // at least one text, so the last separator can be cut.
            row.sort((p, q) -> Float.compare(p[0], q[0]));
            for (float[] p : row) out.append(strings.get((int) p[1])).append("  ");
            out.setLength(out.length() - 2);
            out.append('\n');
        }
        return out.toString();
    }
}
