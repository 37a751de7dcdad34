package app.cache;

import android.app.Activity;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * Android UI view that drives a gesture machine through its stages and feeds it touch events.
 */
public class GestureStateView extends View {
    /** Log tag. */
    private static final String TAG = "fbp";

    /** Parent activity. */
    private Activity activity;

    /** Host callbacks handed to the gesture machine. */
    private ViewHost host;

    /** The installed gesture machine. */
    private GestureMachine machine;

    /** Current stage of the gesture machine. */
    private GestureState.GestureStage stage = GestureState.GestureStage.DORMANT_0;

    /** Callback interface to this class by the state machine. */
    private GestureViewCallbacks listener;

    /** Renderer passed to the gesture machine on each draw. */
    private Renderer renderer = new Renderer();

    /** Most recent gesture event. */
    private GestureEvent gesture = new GestureEvent();

    /** Screen characteristics for scaling dp units to pixels; null until the first layout. */
    private DisplaySpec displaySpec = null;

    /**
     * Create the view in the specified activity.
     *
     * @param host callbacks handed to the gesture machine
     * @param activity parent activity
     */
    public GestureStateView(ViewHost host, Activity activity) {
        super(activity);
        this.activity = activity;
        this.host = host;
        listener = new GestureViewCallbacks();

        // A do-nothing click handler, so that performClick has a listener to call.
        this.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {}
        });
    }

    /**
     * Install a new gesture machine for this view.
     *
     * If the new machine is a null-reference, a default machine is used.
     * The new machine is advanced to the current stage.
     *
     * @param newMachine gesture machine for this view, or a null-reference
     */
    public void setMachine(GestureMachine newMachine) {
        // Assign default machine if own machine is not specified
        if (newMachine == null) {
            newMachine = new DefaultGestureMachine();
        }

        // Retreat the status of the old machine, reset the callbacks
        retreatState(machine, stage, GestureState.GestureStage.DORMANT_0);
        listener.cancel();
        listener = new GestureViewCallbacks();


        // Assign the new machine, and advance it back to the current stage
        machine = newMachine;
        advanceState(newMachine, GestureState.GestureStage.DORMANT_0, stage, true, displaySpec, host, listener);

        this.postInvalidate();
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
     * On the first layout, the stage is advanced to FOCUSED_3.  If subsequent
     * layout changes are received, they are applied to the machine without
     * changing the stage.
     *
     * @param changed whether the size or position of this view changed
     * @param left the new left bound
     * @param top the new top bound
     * @param right the new right bound
     * @param bottom the new bottom bound
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The bounds are relative to the parent, so these differences give the view's own size.
        int w = right - left;
        int h = bottom - top;
        DisplaySpec displayRes;

        // Install the screen size dimensions and density factors
        if (displaySpec == null) {
            DebugLog.info(TAG, "onLayout null, state=" + stage + " w,h=" + w + "," + h);
            displaySpec = getFullScrDisplaySpec();
            displaySpec.width = w;
            displaySpec.height = h;
            stage = GestureState.GestureStage.FOCUSED_3;
            advanceState(machine, GestureState.GestureStage.DORMANT_0, stage, true,
                         displaySpec, host, listener);
        } else {
            displayRes = getFullScrDisplaySpec();
            displayRes.width = w;
            displayRes.height = h;

            // The machine is only reconfigured when size or density differ. It drops to HIDDEN_1,
            // takes its own copy of the spec, and is brought back to the current stage.
            if (! displaySpec.equals(displayRes)) {
                DebugLog.info(TAG, "onLayout changed, old=" + displaySpec + " new=" + displayRes);
                displaySpec = displayRes;
                retreatState(machine, stage, GestureState.GestureStage.HIDDEN_1);
                machine.configure(new DisplaySpec(displaySpec), host);
                advanceState(machine, GestureState.GestureStage.HIDDEN_1, stage, false,
                             displaySpec, host, listener);
            } else {
                DebugLog.info(TAG, "onLayout not changed, state=" + stage + " w,h=" + w + "," + h);
            }
        }
    }

    /**
     * Overrides the handling of a draw request.
     *
     * @param canvas the canvas object on which to construct the drawing
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // This view draws even when the clip area is empty.
        renderer.setCanvas(canvas);
        machine.draw(renderer);
    }


    /**
     * Passes touch motion events to the gesture machine.
     *
     * @param event touch motion event
     * @return always true
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, move and up are passed on. Cancel and other actions map to null, and the
        // machine never sees them.
        GestureEvent.GestureAction gestAct = mapAction(event.getAction());

        if (gestAct != null) {
            // The coordinates stay as floats here, unlike the rounded pixels of StateTouchView.
            gesture.set(gestAct, event.getX(), event.getY(), event.getEventTime());

            machine.onGesture(gesture);
        }

        return true;
    }

    /**
     * Maps a touch event action code to a gesture action.
     *
     * @param action Android touch action code to map
     * @return the equivalent gesture action code, or null if there isn't a mapping
     */
    private GestureEvent.GestureAction mapAction(int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:   return GestureEvent.GestureAction.DOWN;
            case MotionEvent.ACTION_MOVE:   return GestureEvent.GestureAction.MOVE;
            case MotionEvent.ACTION_UP:     return GestureEvent.GestureAction.UP;
        }

        return null;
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
     * Advances the machine through successive stages up to the end stage.
     *
     * @param machine the machine to be advanced
     * @param startStage the stage for the start of the advancement, inclusive
     * @param endStage the stage for the end of the advancement, exclusive
     * @param first iff the display spec and host are to be passed to the machine
     * @param spec screen size and scaling, used only when first
     * @param host host callbacks, used only when first
     * @param listener callback interface
     */
    private void advanceState(GestureMachine machine, GestureState.GestureStage startStage,
                              GestureState.GestureStage endStage, boolean first,
                              DisplaySpec spec, ViewHost host, GestureMachine.GestureCallbacks listener) {
        // Advance the machine from the start to the end stage
        for (int stageNum = startStage.ordinal(); stageNum < endStage.ordinal(); stageNum++) {
            if (stageNum == GestureState.GestureStage.DORMANT_0.ordinal()) {
                machine.attach();
            } else if (stageNum == GestureState.GestureStage.HIDDEN_1.ordinal()) {
                // On first install, set the attach details
                if (first) {
                    machine.configure(spec, host);
                }

                // Set the new event listener for the view
                machine.show(listener);
            } else if (stageNum == GestureState.GestureStage.VISIBLE_2.ordinal()) {
                machine.focus();
            }
        }
    }

    /**
     * Retreats the machine through successive stages down to the end stage.
     *
     * @param machine the machine to be retreated
     * @param startStage the stage for the start of the retreat
     * @param endStage the stage for the end of the retreat
     */
    private void retreatState(GestureMachine machine, GestureState.GestureStage startStage, GestureState.GestureStage endStage) {
        // Retreats the machine from start to the end stage
        for (int stageNum = startStage.ordinal(); stageNum > endStage.ordinal(); stageNum--) {
            if (stageNum == GestureState.GestureStage.FOCUSED_3.ordinal()) {
                machine.defocus();
            }
            if (stageNum == GestureState.GestureStage.VISIBLE_2.ordinal()) {
                machine.hide();
            } else if (stageNum == GestureState.GestureStage.HIDDEN_1.ordinal()) {
                machine.detach();
            }
        }
    }

    /**
     * Callbacks through which the gesture machine requests redraws and clicks on this view.
     */
    public class GestureViewCallbacks implements GestureMachine.GestureCallbacks {
        /** Iff set, the callbacks do nothing. */
        private boolean disabled = false;

        /**
         * Construct a callback task.
         */
        private GestureViewCallbacks() {
        }

        /**
         * Cancel processing of the callbacks.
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
                GestureStateView.this.postInvalidate();
            }
        }

        /**
         * Requests a redraw of the rect area.
         */
        @Override
        public void redrawArea(DirtyRect rect) {
            if (! disabled) {
                GestureStateView.this.postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
            }
        }

        /**
         * Performs a click on the view.
         */
        @Override
        public void click() {
            if (! disabled) {
                GestureStateView.this.performClick();
            }
        }
    }

}
