package app.cache;

/**
 * What a StateTouchView drives: a window that goes through the phases DORMANT, HIDDEN, VISIBLE and
 * FOCUSED, draws through a Renderer and takes the view's touches.
 */
public interface StateMachine {
    /** The phases in the order the view advances through them. */
    enum Phase { DORMANT, HIDDEN, VISIBLE, FOCUSED }

    /** Requests from the machine to its view. */
    interface StateCallbacks {
        void redraw();

        /**
         * Asks for a single redraw after delayMs milliseconds.
         */
        void redrawDelayed(int delayMs);

        /**
         * Asks for only the dirty part of the window to be redrawn.
         */
        void redrawArea(DirtyRect rect);

        void click();
    }

    /** DORMANT to HIDDEN. */
    void attach();

    /** Back to DORMANT. */
    void detach();

    /** The view's size and density, and the host that makes paths and images. */
    void configure(DisplaySpec spec, ViewHost host);

    /** HIDDEN to VISIBLE; the listener takes redraw and click requests until the next show. */
    void show(StateCallbacks listener);

    void hide();

    void focus();

    void defocus();

    /**
     * Draws through the renderer's current canvas, so the view must set that canvas first.
     */
    void draw(Renderer renderer);

    /** A TOUCH or MOVE_START; DISCARD makes the view ignore the rest of the gesture. */
    TouchEvent.TouchResult beginTouch(TouchEvent touch);

    /** A MOVE_CONTINUE, LIFT, LIFT_TAP or LIFT_FLING. */
    void trackTouch(TouchEvent touch);
}
