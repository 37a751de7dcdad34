package app.cache;

import android.os.Handler;
import android.os.Looper;

/**
 * The state machine of a list page's StateTouchView, whose content is the page's list window: it
 * hands the window the view's size and redraw requests, draws it, and turns the view's touches
 * into the window's gestures (a tap, a press held for half a second, and a move with its end).
 */
public class NativeWindow extends DefaultStateMachine {
    /**
     * A press held this long without a move or a lift becomes a long press.
     */
    static final int LONG_PRESS_MS = 500;

    private ListWindow content;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int downX, downY;
    private boolean longPressed, moving;
    /**
     * Runs on the main looper. It sets longPressed before telling the content, so the later lift
     * is not also a tap.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            content.longPress(downX, downY);
        }
    };

    public void setContent(ListWindow window) {
        content = window;
    }

    @Override
    public void configure(DisplaySpec spec, ViewHost host) {
        content.configure(spec);
    }

    @Override
    public void show(StateCallbacks listener) {
        content.setCallbacks(listener);
    }

    @Override
    public void hide() {
        // Cancels a pending long press so it cannot fire on a hidden page.
        handler.removeCallbacks(longPress);
    }

    @Override
    public void defocus() {
        handler.removeCallbacks(longPress);
    }

    @Override
    public void draw(Renderer renderer) {
        content.draw(renderer);
    }

    @Override
    public TouchEvent.TouchResult beginTouch(TouchEvent touch) {
        // A disabled window takes no gesture, and the touch is discarded.
        if (!content.isEnabled()) return TouchEvent.TouchResult.DISCARD;
        // Every new touch phase cancels the pending long press, so a move within 500 ms means no
        // long press.
        handler.removeCallbacks(longPress);
        if (touch.action == TouchEvent.TouchAction.TOUCH) {
            downX = touch.x;
            downY = touch.y;
            longPressed = false;
            handler.postDelayed(longPress, LONG_PRESS_MS);
        } else {
            // A move after a long press does nothing more.
            moving = !longPressed;
            if (moving) {
                // The move starts at the down point and then jumps to the current one, so the
                // first stretch of the move is not lost.
                content.startMove(downX, downY);
                content.move(touch.x, touch.y);
            }
        }
        return TouchEvent.TouchResult.ACCEPT;
    }

    @Override
    public void trackTouch(TouchEvent touch) {
        if (touch.action == TouchEvent.TouchAction.MOVE_CONTINUE) {
            if (moving) content.move(touch.x, touch.y);
        } else if (touch.action == TouchEvent.TouchAction.LIFT_TAP) {
            handler.removeCallbacks(longPress);
            // A lift after the long press fired is not also a tap.
            if (!longPressed) content.tap(touch.x, touch.y);
        } else {
            if (moving) content.endMove(touch.x, touch.y);
            // Reset at every end of a touch, so the next touch starts without a move.
            moving = false;
        }
    }
}
