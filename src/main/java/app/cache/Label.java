/*
 * Measures one line of text with a Paint made from its TextStyle for the display, reporting width,
 * line height and baseline. It then draws the text inside the size it was given, placed on each
 * axis by Placement.
 */
package app.cache;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A line of text (or none) aligned inside its box.
 */
public class Label extends Panel {
    String text;
    private int color = 0xFFFFFFFF;
    private TextStyle style = new TextStyle(14f, Typeface.NORMAL);
    private Placement.Align horizontal = Placement.Align.BEGIN, vertical = Placement.Align.BEGIN;
    private Paint paint;

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        this.color = color;
    }

    public void setTextStyle(TextStyle style) {
        this.style = style;
    }

    public void setAlignment(Placement.Align horizontal, Placement.Align vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    protected ViewSize measure(DisplaySpec disp, ViewHost host) {
        // The paint is made here and kept for draw, so nothing is drawn until the label has been
        // measured.
        paint = style.createPaint(disp);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int w = text == null ? 0 : (int) Math.ceil(paint.measureText(text));
        // The height runs from the ascent, which is negative, to the descent, and the third value,
        // -ascent, is the baseline's distance from the top.
        return new ViewSize(w, fm.descent - fm.ascent, -fm.ascent);
    }

    @Override
    protected void draw(DrawContext g) {
        if (text == null || paint == null) return;
        paint.setColor(color);
        ViewSize s = getSize();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        int w = (int) Math.ceil(paint.measureText(text));
        int x = Placement.offset(horizontal, s.width - w);
        int y = Placement.offset(vertical, s.height - (fm.descent - fm.ascent)) - fm.ascent;
        g.drawText(text, x, y, paint);
    }
}
