/*
 * Robolectric tests that feed synthetic MotionEvents to StateTouchView and GestureStateView and
 * check, through Recorder, which calls reach the view's machine. Laying out the view in a live
 * activity is what triggers attach, configure, show and focus. send calls onTouchEvent directly
 * and reports whether the view took the event. The tests run in Robolectric's native graphics
 * mode.
 */
package app.cache;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchViewsTest {
    /** Writes down what a view asks of its machine; discards the touch actions it is told to. */
    static class Recorder implements StateMachine, GestureMachine {
        /**
         * Calls are logged in order. Both show overloads log "show", so the log does not record
         * which interface was used.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Lists the touch actions for which beginTouch answers DISCARD. It starts empty, so by
         * default every action is accepted.
         */
        final EnumSet<TouchEvent.TouchAction> discard = EnumSet.noneOf(TouchEvent.TouchAction.class);

        public void attach() { calls.add("attach"); }
        public void detach() { calls.add("detach"); }
        public void configure(DisplaySpec spec, ViewHost host) { calls.add("configure"); }
        public void show(StateCallbacks listener) { calls.add("show"); }
        public void show(GestureCallbacks listener) { calls.add("show"); }
        public void hide() { calls.add("hide"); }
        public void focus() { calls.add("focus"); }
        public void defocus() { calls.add("defocus"); }
        public void draw(Renderer renderer) { }

        public TouchEvent.TouchResult beginTouch(TouchEvent touch) {
            calls.add(touch.action.name());
            return discard.contains(touch.action) ? TouchEvent.TouchResult.DISCARD : TouchEvent.TouchResult.ACCEPT;
        }

        /**
         * trackTouch only logs the action; unlike beginTouch, it cannot refuse a touch.
         */
        public void trackTouch(TouchEvent touch) { calls.add(touch.action.name()); }

        public void onGesture(GestureEvent g) { calls.add(g.action + " " + g.x + "," + g.y + " @" + g.time); }
    }

    private Activity activity;
    private final Recorder machine = new Recorder();

    @Before
    public void setUp() {
        // setup drives the activity to the resumed state so that a content view can be laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void showAndLayOut(View view) {
        activity.setContentView(view);
        // Runs the pending main-looper work, including the layout pass in which the view
        // configures, shows and focuses its machine.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean send(View view, int action, float x, float y, long time) {
        // Uses a down time of 0, the given event time and a meta state of 0. recycle then returns
        // the event to the pool.
        MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
        boolean taken = view.onTouchEvent(e);
        e.recycle();
        return taken;
    }

    private StateTouchView stateTouchView() {
        StateTouchView view = new StateTouchView(new ViewHost() {}, activity);
        view.setMachine(machine);
        showAndLayOut(view);
        // The start-up sequence is checked once, then cleared so each test sees only the calls
        // that touches cause.
        assertEquals(asList("attach", "configure", "show", "focus"), machine.calls);
        machine.calls.clear();
        return view;
    }

    @Test
    public void stateTouchViewFocusesOnFirstLayoutAndTurnsEventsIntoTouches() {
        StateTouchView view = stateTouchView();
        // a tap that drifts by one pixel
        send(view, MotionEvent.ACTION_DOWN, 10, 10, 100);
        send(view, MotionEvent.ACTION_MOVE, 11, 10, 110);
        // The one-pixel drift gives no move call, so the tap is just TOUCH then LIFT_TAP.
        send(view, MotionEvent.ACTION_UP, 11, 10, 120);
        // a slow drag
        send(view, MotionEvent.ACTION_DOWN, 10, 10, 1000);
        send(view, MotionEvent.ACTION_MOVE, 40, 10, 1010);
        send(view, MotionEvent.ACTION_MOVE, 60, 10, 1020);
        // The lift comes 980 ms after the last move, so it is reported as a plain LIFT, not a
        // fling.
        send(view, MotionEvent.ACTION_UP, 60, 10, 2000);
        // a fling
        send(view, MotionEvent.ACTION_DOWN, 10, 10, 3000);
        send(view, MotionEvent.ACTION_MOVE, 40, 10, 3010);
        send(view, MotionEvent.ACTION_MOVE, 80, 10, 3020);
        // Moves of 30 and 40 pixels, 10 ms apart, followed by a lift 10 ms later, are reported as
        // LIFT_FLING, and the view takes the lift.
        assertTrue(send(view, MotionEvent.ACTION_UP, 80, 10, 3030));

        assertEquals(asList("TOUCH", "LIFT_TAP",
                "TOUCH", "MOVE_START", "MOVE_CONTINUE", "LIFT",
                "TOUCH", "MOVE_START", "MOVE_CONTINUE", "LIFT_FLING"), machine.calls);
    }

    @Test
    public void stateTouchViewStopsAGestureTheMachineDiscards() {
        StateTouchView view = stateTouchView();
        machine.discard.add(TouchEvent.TouchAction.TOUCH);
        // Discarding TOUCH makes the view refuse the down and every later event of that gesture;
        // nothing after TOUCH reaches the machine.
        assertFalse(send(view, MotionEvent.ACTION_DOWN, 10, 10, 100));
        assertFalse(send(view, MotionEvent.ACTION_MOVE, 40, 10, 110));
        assertFalse(send(view, MotionEvent.ACTION_UP, 40, 10, 120));

        machine.discard.clear();
        machine.discard.add(TouchEvent.TouchAction.MOVE_START);
        assertTrue(send(view, MotionEvent.ACTION_DOWN, 10, 10, 1000));
        // The down was accepted, but the discarded MOVE_START makes the view refuse this move, the
        // next one and the lift without further machine calls.
        assertFalse(send(view, MotionEvent.ACTION_MOVE, 40, 10, 1010));
        assertFalse(send(view, MotionEvent.ACTION_MOVE, 60, 10, 1020));
        assertFalse(send(view, MotionEvent.ACTION_UP, 60, 10, 1030));

        assertEquals(asList("TOUCH", "TOUCH", "MOVE_START"), machine.calls);
    }

    @Test
    public void gestureStateViewFocusesOnFirstLayoutAndPassesDownMoveUp() {
        GestureStateView view = new GestureStateView(new ViewHost() {}, activity);
        view.setMachine(machine);
        showAndLayOut(view);
        // The fractional coordinates show that floats reach the gesture unrounded.
        send(view, MotionEvent.ACTION_DOWN, 10.5f, 20.25f, 100);
        send(view, MotionEvent.ACTION_MOVE, 30f, 20.25f, 110);
        send(view, MotionEvent.ACTION_UP, 30f, 21f, 120);
        // The cancel after the lift produces no call, as the expected list shows.
        send(view, MotionEvent.ACTION_CANCEL, 30f, 21f, 130);

        assertEquals(asList("attach", "configure", "show", "focus",
                "DOWN 10.5,20.25 @100", "MOVE 30.0,20.25 @110", "UP 30.0,21.0 @120"), machine.calls);
    }
}
