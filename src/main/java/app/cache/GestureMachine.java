package app.cache;

/**
 * What a GestureStateView drives: content that goes through the stages of GestureState.GestureStage,
 * draws through a Renderer and takes the view's down, move and up events.
 */
public interface GestureMachine {
    /** Requests from the machine to its view. */
    interface GestureCallbacks {
        void redraw();

        /**
         * Asks for only the given area to be drawn again.
         */
        void redrawArea(DirtyRect rect);

        /**
         * Asks the view to report a click.
         */
        void click();
    }

    void attach();

    void detach();

    /** The view's size and density, and the host that makes paths and images. */
    void configure(DisplaySpec spec, ViewHost host);

    /** The listener takes redraw and click requests until the next show. */
    void show(GestureCallbacks listener);

    void hide();

    void focus();

    void defocus();

    /**
     * Draws through the renderer the view hands over.
     */
    void draw(Renderer renderer);

    void onGesture(GestureEvent gesture);
}
