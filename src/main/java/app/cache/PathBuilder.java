package app.cache;

import android.graphics.Path;

/**
 * A shape of straight lines over android.graphics.Path; its first point starts it.
 */
public class PathBuilder {
    final Path path = new Path();
    private boolean started;

    public void lineTo(float x, float y) {
        // The first point only moves the pen, so a single point draws nothing.
        if (started) {
            path.lineTo(x, y);
        } else {
            path.moveTo(x, y);
            started = true;
        }
    }

    public void close() {
        // started is not cleared here, so the next point draws a line.
        path.close();
    }
}
