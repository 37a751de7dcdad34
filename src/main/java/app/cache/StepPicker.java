/*
 * Draws a row of equal-width buttons and turns touches on them into step reports. measure builds
 * the bold label paint that draw reuses, so measure must run before any draw, and
 * setPreferredWidth must be called before measure. On DOWN the button under the finger is marked
 * pressed and its step reported; on UP that same step is reported again and the mark cleared.
 */
package app.cache;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A row of buttons, each with a label and a step in seconds. Pressing one reports its step, and
 * lifting the finger reports it again.
 */
public class StepPicker extends Panel {
    public interface Listener {
        void onStepPressed(int step);

        void onStepReleased(int step);
    }

    private final String[] labels;
    private final int[] steps;
    private int color = 0xFFFFFFFF;
    private Length preferredWidth;
    private Listener listener;
    /**
     * Index of the held button, or -1 when none is held; an UP with none held reports nothing.
     */
    private int pressed = -1;
    private Paint paint;

    public StepPicker(String[] labels, int[] steps) {
        this.labels = labels;
        this.steps = steps;
    }

    /** Colour of the labels; the buttons are a pale fill of it. */
    public void setColor(int color) {
        this.color = color;
    }

    public void setPreferredWidth(Length width) {
        preferredWidth = width;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected ViewSize measure(DisplaySpec disp, ViewHost host) {
        paint = new TextStyle(14f, Typeface.BOLD).createPaint(disp);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The height is twice the height of one text line.
        return new ViewSize(preferredWidth.toPixels(disp), (fm.descent - fm.ascent) * 2);
    }

    @Override
    protected void draw(DrawContext g) {
        ViewSize s = getSize();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        paint.setColor(color);
        g.setStyle(DrawContext.Style.FILL);
        for (int i = 0; i < steps.length; i++) {
            // Each button gets its share of the width: with width 300 and 3 steps, button 1 spans
            // 100 to 200, and its fill is inset 2px at each side.
            int left = s.width * i / steps.length, right = s.width * (i + 1) / steps.length;
            // Keeps the colour's RGB and sets alpha 0x77 for the held button, 0x33 for the others.
            g.setColor((color & 0xFFFFFF) | (i == pressed ? 0x77000000 : 0x33000000));
            g.drawRect(left + 2, 0, right - 2, s.height);
            float w = paint.measureText(labels[i]);
            // A baseline of (height - descent - ascent) / 2 centres the label's line box
            // vertically.
            g.drawText(labels[i], (left + right - w) / 2, (s.height - fm.descent - fm.ascent) / 2f, paint);
        }
    }

    @Override
    public boolean onGesture(GestureEvent e) {
        if (e.action == GestureEvent.GestureAction.DOWN) {
            // With width 300 and 3 steps, x = 150 gives index 1; x = 300 gives 3, which the min
            // holds to 2.
            pressed = Math.min(steps.length - 1, (int) (e.x * steps.length / getSize().width));
            listener.onStepPressed(steps[pressed]);
        } else if (e.action == GestureEvent.GestureAction.UP && pressed >= 0) {
            int step = steps[pressed];
            pressed = -1;
            listener.onStepReleased(step);
        }
        return true;
    }
}
