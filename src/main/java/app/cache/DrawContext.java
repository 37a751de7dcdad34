package app.cache;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.util.ArrayDeque;

/**
 * Draws on an android.graphics.Canvas with one current colour, style and blend mode; save and
 * restore keep these together with the canvas's transform.
 */
public class DrawContext {
    /** Blend modes beside the normal drawing over what is there: SRC replaces the pixels. */
    public enum Blend { SRC }

    public enum Style { FILL }

    Canvas canvas;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayDeque<Paint> saved = new ArrayDeque<>();

    public DrawContext(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setStyle(Style style) {
        // Maps by name, so each Style constant must match a Paint.Style name, or valueOf throws
        // IllegalArgumentException.
        paint.setStyle(Paint.Style.valueOf(style.name()));
    }

    public void setBlend(Blend blend) {
        // Maps by name to PorterDuff.Mode in the same way; each call makes a new Xfermode.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.valueOf(blend.name())));
    }

    public void save() {
        canvas.save();
        // A copy is pushed, so colour, style or blend set after save() do not reach the saved
        // paint.
        saved.push(new Paint(paint));
    }

    /**
     * Must pair with save(): an empty stack makes pop() throw NoSuchElementException, and the
     * canvas and paint stacks fall out of step.
     */
    public void restore() {
        canvas.restore();
        paint = saved.pop();
    }

    public void translate(float dx, float dy) {
        canvas.translate(dx, dy);
    }

    public void rotate(float degrees) {
        canvas.rotate(degrees);
    }

    public void drawRect(int left, int top, int right, int bottom) {
        canvas.drawRect(left, top, right, bottom, paint);
    }

    public void drawRoundRect(int left, int top, int right, int bottom, float rx, float ry) {
        canvas.drawRoundRect(left, top, right, bottom, rx, ry, paint);
    }

    public void drawCircle(float cx, float cy, float radius) {
        canvas.drawCircle(cx, cy, radius, paint);
    }

    public void drawPath(PathBuilder path) {
        canvas.drawPath(path.path, paint);
    }

    public void drawImage(ImageBuffer image, int x, int y) {
        // Drawn with a null paint, so the current colour and blend mode do not apply.
        canvas.drawBitmap(image.bitmap, x, y, null);
    }

    /** Draws the image scaled into the rectangle. */
    public void drawImage(NativeImage image, int left, int top, int right, int bottom) {
        // A null source rectangle takes the whole image.
        canvas.drawBitmap(image.bitmap, null, new Rect(left, top, right, bottom), null);
    }

    /** Draws text with its own paint (see TextStyle), the baseline at y. */
    public void drawText(String text, float x, float y, Paint textPaint) {
        canvas.drawText(text, x, y, textPaint);
    }
}
