package app.cache;

/**
 * The machine a GestureStateView runs while no other is installed: it shows nothing and ignores
 * gestures.
 */
public class DefaultGestureMachine implements GestureMachine {
    /**
     * Every method is empty, so the view can call its machine at any time without one installed.
     */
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
    public void show(GestureCallbacks listener) {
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

    /**
     * The gesture is dropped; nothing is handled or passed on.
     */
    @Override
    public void onGesture(GestureEvent gesture) {
    }
}
