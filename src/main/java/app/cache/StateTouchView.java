package app.cache;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * Android UI view that drives a state machine through its phases and feeds it touch events.
 *
 * @see StateMachine
 * @see Renderer
 */
public class StateTouchView extends View {
    /** Log tag. */
    private static final String TAG = "fbo";

    /** Parent activity. */
    private Activity activity;

    /** Host callbacks handed to the state machine. */
    private ViewHost host;

    /** The installed state machine. */
    private StateMachine machine = new DefaultStateMachine();

    /** Current phase of the state machine. */
    private StateMachine.Phase state = StateMachine.Phase.DORMANT;

    /** Callback interface to this class by the state machine. */
    private TouchViewCallbacks listener;

    /** Renderer passed to the state machine on each draw. */
    private Renderer renderer = new Renderer();

    /** Result of the last touch start; when DISCARD, the rest of the gesture is ignored. */
    private TouchEvent.TouchResult lastResult = TouchEvent.TouchResult.ACCEPT;

    /** Most recent touch event. */
    private TouchEvent touch = new TouchEvent();

    /** Most recently recorded touch event (the initial touch or the latest move). */
    private TouchEvent downTouch = new TouchEvent();

    /** Touch event recorded before {@code downTouch}. */
    private TouchEvent prevTap = new TouchEvent();

    /** Touch event recorded before {@code prevTap}. */
    private TouchEvent prevPrevTap = new TouchEvent();

    /** Rectangle used to hold the clipping area. */
    private Rect clipBounds = new Rect();

    /** Screen characteristics for scaling dp units to pixels; null until the first layout. */
    private DisplaySpec displaySpec = null;

    /** Movement in pixels needed before a touch becomes a move. */
    private int slopPx = 1;

    /** One dp in pixels. */
    private int unitPx = 1;

    /** Minimum lift distance in pixels for a fling. */
    private int flingPx = 1;

    /**
     * Create the view in the specified activity.
     *
     * @param host callbacks handed to the state machine
     * @param activity parent activity
     */
    public StateTouchView(ViewHost host, Activity activity) {
        super(activity);
        this.activity = activity;
        this.host = host;
        listener = new TouchViewCallbacks();

        // A do-nothing click handler, so that performClick has a listener to call.
        this.setOnClickListener(new OnClickListener() {
            public void  onClick(View v) {}
        });
    }

    /**
     * Install a new state machine for this view.
     *
     * If the new machine is a null-reference, a default machine is used.
     * The new state machine is advanced to the current state.
     *
     * @param newMachine state machine for this StateTouchView, or a null-reference
     */
    public void setMachine(StateMachine newMachine) {
        // Assign default state machine if own machine is not specified
        if (newMachine == null) {
            newMachine = new DefaultStateMachine();
        }

        // Retreat the status of the old state machine, reset the callbacks
        retreatState(machine, state, StateMachine.Phase.DORMANT);
        listener.cancel();
        listener = new TouchViewCallbacks();


        // Assign the new machine, and advance it back to the current phase
        machine = newMachine;
        // Only the phases the view has already reached are replayed, so before the first layout
        // the new machine stays dormant and gets no spec.
        advanceState(newMachine, StateMachine.Phase.DORMANT, state, true, displaySpec, host, listener);

        this.postInvalidate();
    }

    /**
     * Transition the state machine from dormant to hidden.
     */
    public void attach(DisplaySpec display) {
        DebugLog.debug(TAG, "hdl_stateAttach");

        // Do nothing until the first layout has set the display spec
        if (displaySpec == null) {
            return;
        }

        state = StateMachine.Phase.HIDDEN;
        machine.attach();
    }

    /**
     * Transition the state machine to dormant.
     */
    public void detach() {
        DebugLog.debug(TAG, "hdl_stateDetach");

        // Do nothing until the first layout has set the display spec
        if (displaySpec == null) {
            return;
        }

        // Transitioning directly from FOCUSED to DORMANT is permitted.
        state = StateMachine.Phase.DORMANT;
        machine.detach();
    }

    /**
     * Transition the state machine to visible.
     */
    public void show() {
        DebugLog.debug(TAG, "hdl_stateVisible");

        // Do nothing until the first layout has set the display spec
        if (displaySpec == null) {
            return;
        }

        state = StateMachine.Phase.VISIBLE;
        machine.show(listener);
    }

    /**
     * Transition the state machine from visible to hidden.
     */
    public void hide() {
        DebugLog.debug(TAG, "hdl_stateHidden");

        // Do nothing until the first layout has set the display spec
        if (displaySpec == null) {
            return;
        }

        state = StateMachine.Phase.HIDDEN;
        machine.hide();
    }

    /**
     * Transition the state machine to focused.
     */
    public void focus() {
        DebugLog.debug(TAG, "hdl_stateFocused");

        // Do nothing until the first layout has set the display spec
        if (displaySpec == null) {
            return;
        }

        state = StateMachine.Phase.FOCUSED;
        machine.focus();
    }

    /**
     * Transition the state machine to visible from focused.
     */
    public void unfocus() {
        DebugLog.debug(TAG, "hdl_stateDefocused");

        // Do nothing until the first layout has set the display spec
        if (displaySpec == null) {
            return;
        }

        state = StateMachine.Phase.VISIBLE;
        machine.defocus();
    }

    /**
     * Overrides the handling of a layout measurement request.
     *
     * The view takes the full size offered by the parent.
     *
     * @param widthSpec width measure spec
     * @param heightSpec height measure spec
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec);
        int h = MeasureSpec.getSize(heightSpec);
        DebugLog.info(TAG, "onMeasure w,h=" + w + "," + h);
        setMeasuredDimension(w, h);
    }

    /**
     * Installs new dimensions after a layout or rotation event.
     *
     * On the first layout, the state is advanced to the FOCUSED phase.  If subsequent
     * layout changes are received, they are applied to the state machine without
     * changing the phase.
     *
     * @param changed whether the size or position of this view changed
     * @param left the new left bound
     * @param top the new top bound
     * @param right the new right bound
     * @param bottom the new bottom bound
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The bounds are relative to the parent, so their differences give the view's own size,
        // which replaces the full-screen size in the display spec.
        int w = right - left;
        int h = bottom - top;
        DisplaySpec displayRes;

        // Install the screen size dimensions and density factors
        if (displaySpec == null) {
            DebugLog.info(TAG, "onLayout null, state=" + state + " w,h=" + w + "," + h);
            displaySpec = getFullScrDisplaySpec();
            displaySpec.width = w;
            displaySpec.height = h;
            state = StateMachine.Phase.FOCUSED;
            advanceState(machine, StateMachine.Phase.DORMANT, state, true, displaySpec, host, listener);
        } else {
            displayRes = getFullScrDisplaySpec();
            displayRes.width = w;
            displayRes.height = h;

            // A later layout changes the machine only when size or density really differ. The
            // machine drops to HIDDEN, is reconfigured with its own copy of the spec, and is
            // brought back to the current phase without a second configure call.
            if (! displaySpec.equals(displayRes)) {
                DebugLog.info(TAG, "onLayout changed, old=" + displaySpec + " new=" + displayRes);
                displaySpec = displayRes;
                retreatState(machine, state, StateMachine.Phase.HIDDEN);
                machine.configure(new DisplaySpec(displaySpec), host);
                advanceState(machine, StateMachine.Phase.HIDDEN, state, false, displaySpec, host, listener);
            } else {
                DebugLog.info(TAG, "onLayout not changed, state=" + state + " w,h=" + w + "," + h);
            }
        }

        // Scale the touch thresholds by the screen density
        unitPx = Math.round(1f * displaySpec.density);
        slopPx = Math.round(5f * displaySpec.density);
        flingPx = Math.round(8f * displaySpec.density);
    }

    /**
     * Overrides the handling of a draw request.
     *
     * @param canvas the canvas object on which to construct the drawing
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Skip drawing when the clip area is empty
        canvas.getClipBounds(clipBounds);

        if ((clipBounds.width()!= 0) && (clipBounds.height() != 0)) {
            renderer.setCanvas(canvas);
            machine.draw(renderer);
        }
    }

    /**
     * Processes a touch event.
     *
     * Touch events are only passed to the state machine in the FOCUSED phase.
     * A TOUCH is followed either by MOVE_START and MOVE_CONTINUE events and a LIFT or
     * LIFT_FLING, or, without enough movement, by a LIFT_TAP.
     * When the state machine answers DISCARD, the rest of the gesture is ignored.
     *
     * @param event the motion event
     * @return true unless the current gesture was discarded
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        long eventTime = event.getEventTime();
        long eventSpan = 0;

        // The span is zero until a touch has been recorded with a positive time.
        if ((downTouch != null) && (downTouch.time > 0)) {
            eventSpan = eventTime - downTouch.time;
        }

        switch(action) {
            case MotionEvent.ACTION_DOWN:
                if (state == StateMachine.Phase.FOCUSED) {
                    // Send the touch to the state machine and start a new history
                    touch.set(TouchEvent.TouchAction.TOUCH, Math.round(event.getX()), Math.round(event.getY()), eventTime);
                    // A plain touch carries -1 in the down fields, meaning there is no earlier
                    // point.
                    touch.downX = -1;
                    touch.downY = -1;
                    touch.downTime = -1;

                    lastResult = machine.beginTouch(touch);
                    downTouch.copyFrom(touch);
                    // A new gesture clears the older history entries. The time checks at lift then
                    // ignore them, and only downTouch can serve as the start point.
                    prevTap.action = TouchEvent.TouchAction.NONE;
                    prevPrevTap.action = TouchEvent.TouchAction.NONE;

                    // Keep the parent from intercepting an accepted gesture
                    if (lastResult == TouchEvent.TouchResult.ACCEPT) {
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (state == StateMachine.Phase.FOCUSED) {
                    if (lastResult != TouchEvent.TouchResult.DISCARD) {
                        touch.setPosition(Math.round(event.getX()), Math.round(event.getY()), eventTime);
                        touch.downX = downTouch.x;
                        touch.downY = downTouch.y;

                        int deltaX = Math.abs(touch.x - touch.downX);
                        int deltaY = Math.abs(touch.y - touch.downY);

                        // While the last recorded event is still the initial TOUCH, moves inside
                        // the slop square are dropped. With a 10 px slop, a drift of 9 px in both
                        // axes stays a tap.
                        if (downTouch.action == TouchEvent.TouchAction.TOUCH) {
                            // A move starts once the touch leaves the slop area
                            boolean transition = (deltaX >= slopPx) || (deltaY >= slopPx);

                            if (transition) {
                                touch.action = TouchEvent.TouchAction.MOVE_START;
                                // The machine may reject the move start with DISCARD, which
                                // ignores every later event of this gesture.
                                lastResult = machine.beginTouch(touch);

                                // Keep the parent from intercepting an accepted move
                                if (lastResult == TouchEvent.TouchResult.ACCEPT) {
                                    this.getParent().requestDisallowInterceptTouchEvent(true);
                                }

                                // Record the event in the touch history
                                pushTouch(touch);
                            }
                        } else {
                            // Send the move event to the state machine
                            touch.action = TouchEvent.TouchAction.MOVE_CONTINUE;
                            machine.trackTouch(touch);
                            pushTouch(touch);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (state == StateMachine.Phase.FOCUSED) {
                    if (lastResult != TouchEvent.TouchResult.DISCARD) {
                        touch.setPosition(Math.round(event.getX()), Math.round(event.getY()), eventTime);

                        // TAP with negligible movement
                        if (downTouch.action == TouchEvent.TouchAction.TOUCH) {
                            // Send a tap event at the prevailing location
                            touch.downX = -1;
                            touch.downY = -1;
                            touch.downTime = -1;
                            touch.action = TouchEvent.TouchAction.LIFT_TAP;
                            machine.trackTouch(touch);
                        } else {
                            // Lift at the last recorded move position
                            if ((touch.x != downTouch.x) || (touch.y != downTouch.y)) {
                                DebugLog.warn(TAG, "Corrected LIFT x,y " + touch.x + "," + touch.y + " => " + downTouch.x + "," + downTouch.y);
                                touch.x = downTouch.x;
                                touch.y = downTouch.y;
                            }

                            // Measure from the oldest recorded event within 75 ms
                            TouchEvent deltaTouch;

                            if ((prevPrevTap.action != TouchEvent.TouchAction.NONE) && ((touch.time - prevPrevTap.time) <= 75)) {
                                deltaTouch = prevPrevTap;
                            } else if ((prevTap.action != TouchEvent.TouchAction.NONE) && ((touch.time - prevTap.time) <= 75)) {
                                deltaTouch = prevTap;
                            } else {
                                deltaTouch = downTouch;
                            }

                            // The distance is the sum of the x and y distances, not the
                            // straight-line distance. For example, 10 px across and 8 px down
                            // gives 18, which passes a 16 px fling threshold.
                            int deltaXY = (Math.abs(touch.x - deltaTouch.x)) + (Math.abs(touch.y - deltaTouch.y));

                            touch.downX = deltaTouch.x;
                            touch.downY = deltaTouch.y;
                            touch.downTime = deltaTouch.time;

                            // At least some elapsed time
                            if (touch.time == touch.downTime) {
                                touch.time += 1;
                            }

                            long deltaTime = (touch.time - touch.downTime);

                            // A long enough, fast lift is a fling
                            if ((deltaXY >= flingPx) && (deltaTime <= 75)) {
                                touch.action = TouchEvent.TouchAction.LIFT_FLING;
                            } else {
                                touch.action = TouchEvent.TouchAction.LIFT;
                                // A plain lift clears downTime to -1, while its downX and downY
                                // still hold the start point.
                                touch.downTime = -1;
                            }

                            machine.trackTouch(touch);
                        }
                    }
                }

                // Let the parent intercept touches again
                this.getParent().requestDisallowInterceptTouchEvent(false);
                break;

            case MotionEvent.ACTION_CANCEL:
                this.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // The return value follows the result of the last touch start, so a discarded gesture
        // reports false for all its events.
        return lastResult != TouchEvent.TouchResult.DISCARD;
    }

    /**
     * Pushes an event onto the touch history, reusing the oldest entry.
     *
     * @param newTouch the new event to store
     */
    private void pushTouch(TouchEvent newTouch) {
        TouchEvent reuseTouch = prevPrevTap;

        prevPrevTap = prevTap;
        prevTap = downTouch;
        downTouch = reuseTouch;

        reuseTouch.copyFrom(newTouch);
    }

    /**
     * Sets the parameters describing screen size and density from Android.
     */
    private DisplaySpec getFullScrDisplaySpec() {
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        DisplaySpec displaySpec = new DisplaySpec();
        displaySpec.density = displayMetrics.density;
        displaySpec.densityDpi = displayMetrics.densityDpi;
        displaySpec.scaledDensity = displayMetrics.scaledDensity;
        displaySpec.width = displayMetrics.widthPixels;
        displaySpec.height = displayMetrics.heightPixels;

        return displaySpec;
    }

    /**
     * Advances the state machine through successive phases up to the end phase.
     *
     * @param machine the state machine to be advanced
     * @param startPhase the phase for the start of the advancement, inclusive
     * @param endPhase the phase for the end of the advancement, exclusive
     * @param first iff the display spec and host are to be passed to the machine
     * @param spec screen size and scaling, used only when first
     * @param host host callbacks, used only when first
     * @param listener callback interface
     */
    private void advanceState(StateMachine machine, StateMachine.Phase startPhase, StateMachine.Phase endPhase, boolean first,
                              DisplaySpec spec, ViewHost host, StateMachine.StateCallbacks listener) {
        // Advance the state machine from the start to the end phase
        for (int phaseNum = startPhase.ordinal(); phaseNum < endPhase.ordinal(); phaseNum++) {
            if (phaseNum == StateMachine.Phase.DORMANT.ordinal()) {
                machine.attach();
            } else if (phaseNum == StateMachine.Phase.HIDDEN.ordinal()) {
                // On first install, set the attach details
                if (first) {
                    machine.configure(spec, host);
                }

                // Set the new event listener for the view
                machine.show(listener);
            } else if (phaseNum == StateMachine.Phase.VISIBLE.ordinal()) {
                machine.focus();
            }
        }
    }

    /**
     * Retreats the state machine through successive phases down to the end phase.
     *
     * @param machine the state machine to be retreated
     * @param startPhase the phase for the start of the retreat
     * @param endPhase the phase for the end of the retreat
     */
    private void retreatState(StateMachine machine, StateMachine.Phase startPhase, StateMachine.Phase endPhase) {
        // Retreats the state machine from start to the end phase
        for (int phaseNum = startPhase.ordinal(); phaseNum > endPhase.ordinal(); phaseNum--) {
            if (phaseNum == StateMachine.Phase.FOCUSED.ordinal()) {
                machine.defocus();
            } if (phaseNum == StateMachine.Phase.VISIBLE.ordinal()) {
                machine.hide();
            } else if (phaseNum == StateMachine.Phase.HIDDEN.ordinal()) {
                machine.detach();
            }
        }
    }

    /**
     * Callbacks through which the state machine requests redraws and clicks on this view.
     */
    public class TouchViewCallbacks implements StateMachine.StateCallbacks {
        /** Iff set, the callbacks do nothing. */
        private boolean disabled = false;

        /** Not used. */
        private Handler handler = null;

        /**
         * Construct a TouchView callback task.
         */
        private TouchViewCallbacks() {
        }

        /**
         * Cancel processing of TouchView callbacks.
         */
        public void cancel() {
            disabled = true;
        }

        /**
         * Requests a redraw.
         */
        @Override
        public void redraw() {
            if (! disabled) {
                StateTouchView.this.postInvalidate();
            }
        }

        /**
         * Requests a redraw after the specified delay.
         */
        @Override
        public void redrawDelayed(int delay) {
            if (! disabled) {
                StateTouchView.this.postInvalidateDelayed(delay);
            }
        }

        /**
         * Requests a redraw of the rect area.
         */
        @Override
        public void redrawArea(DirtyRect rect) {
            if (! disabled) {
                StateTouchView.this.postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
            }
        }

        /**
         * Performs a click on the view.
         */
        @Override
        public void click() {
            if (! disabled) {
                StateTouchView.this.performClick();
            }
        }
    }

}
