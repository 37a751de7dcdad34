package app.cache;

/**
 * The machine a StateTouchView runs while no other is installed: it shows nothing and leaves every
 * touch to the view's parent.
 */
public class DefaultStateMachine implements StateMachine {
    @Override
    public void attach() {
    }

    @Override
    public void detach() {
    }

    @Override
    public void configure(DisplaySpec spec, ViewHost host) {
    }

    @Override
    public void show(StateCallbacks listener) {
    }

    @Override
    public void hide() {
    }

    @Override
    public void focus() {
    }

    @Override
    public void defocus() {
    }

    @Override
    public void draw(Renderer renderer) {
    }

    @Override
    public TouchEvent.TouchResult beginTouch(TouchEvent touch) {
        // Each touch is discarded at once, leaving it to the view's parent, so trackTouch has
        // nothing to follow.
        return TouchEvent.TouchResult.DISCARD;
    }

    @Override
    public void trackTouch(TouchEvent touch) {
    }
}
