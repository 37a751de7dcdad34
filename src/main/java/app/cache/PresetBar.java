package app.cache;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.ViewConfiguration;

/**
 * A row of numbered bookmark slots; a filled slot shows the marker colour. A click reports the slot,
 * and a long click (held past the long-press timeout) asks to store into it. Inactive, the bar is
 * dimmed and takes no touches.
 */
public class PresetBar extends Panel {
    /** Hook for a drawing of the slots; it has nothing to add yet. */
    public interface Decorator {
    }

    public interface Listener {
        void onSlotClicked(int slot);

        void onSlotLongClicked(int slot);
    }

    /**
     * The slot count is fixed; slots are 0 to slotCount-1, and setSlotFilled outside that range
     * throws.
     */
    private final boolean[] filled;
    private final Listener listener;
    private boolean active = true;
    private Theme theme = new Theme();
    /**
     * -1 means no press is under way, so an UP without a DOWN is ignored.
     */
    private int pressed = -1;
    private long pressTime;
    private Paint paint;

    /**
     * The decorator is not kept.
     */
    public PresetBar(int slotCount, Decorator decorator, Listener listener) {
        filled = new boolean[slotCount];
        this.listener = listener;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSlotFilled(int slot, boolean filled) {
        this.filled[slot] = filled;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    /** The bar keeps its preferred size. */
    @Override
    protected ViewSize measure(DisplaySpec disp, ViewHost host) {
        // draw uses this paint, so measure has to run before the first draw.
        paint = new TextStyle(14f, Typeface.BOLD).createPaint(disp);
        return getSize();
    }

    @Override
    protected void draw(DrawContext g) {
        ViewSize s = getSize();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        g.setStyle(DrawContext.Style.FILL);
        for (int i = 0; i < filled.length; i++) {
            // Integer bounds spread the rounding so slots fill the width: 300 px in 4 slots gives
            // edges 0, 75, 150, 225, 300.
            int left = s.width * i / filled.length, right = s.width * (i + 1) / filled.length;
            int fill = filled[i] ? theme.getTimelineMarkerColor() : theme.getTimelineTrackColor();
            // Inactive keeps the colour but sets alpha to 0x66, about 40%.
            g.setColor(active ? fill : (fill & 0xFFFFFF) | 0x66000000);
            g.drawRect(left + 2, 0, right - 2, s.height);
            String number = String.valueOf(i + 1);
            paint.setColor(filled[i] ? theme.getAccentColor() : theme.getHighlightColor());
            // Centres the digit vertically; ascent is negative: height 40, ascent -13, descent 4
            // gives baseline 24.5.
            g.drawText(number, (left + right - paint.measureText(number)) / 2, (s.height - fm.descent - fm.ascent) / 2f, paint);
        }
    }

    @Override
    public boolean onGesture(GestureEvent e) {
        // Inactive returns false, so the host does not redraw.
        if (!active) return false;
        if (e.action == GestureEvent.GestureAction.DOWN) {
            // Clamped because x at the very right edge would give slotCount: width 300, 4 slots, x
            // 300 gives 3.
            pressed = Math.min(filled.length - 1, (int) (e.x * filled.length / getSize().width));
            pressTime = e.time;
        } else if (e.action == GestureEvent.GestureAction.UP && pressed >= 0) {
            int slot = pressed;
            pressed = -1;
            // Measured from DOWN to UP, so a long click fires only on release.
            if (e.time - pressTime >= ViewConfiguration.getLongPressTimeout()) {
                listener.onSlotLongClicked(slot);
            } else {
                listener.onSlotClicked(slot);
            }
        }
        // While active, every action is consumed, moves included.
        return true;
    }
}
