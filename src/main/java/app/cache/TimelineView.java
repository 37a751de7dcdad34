package app.cache;

/**
 * A horizontal time track: the part before the position in the progress colour, a pin-shaped thumb
 * (ArcPainter) pointing at the position from above, and triangle markers (TrianglePainter) pointing
 * up at the bookmark times from below. When interactive, dragging along it seeks; lifting the finger
 * more than its height away cancels the seek.
 */
public class TimelineView extends Panel {
    /**
     * The defaults match Theme's timeline colours.
     */
    public int progressColor = 0xFF33AAFF, trackColor = 0xFF666666, markerColor = 0xFFFFCC00, textColor = 0xFFDDDDDD;
    /** Fill of the upper and the lower half. */
    public int[] backgroundColors = {0, 0};

    private final Track track = new Track();
    private long[] markers = new long[0];
    private boolean interactive, showMarkers;
    private ArcPainter thumb;
    private TrianglePainter marker;
    /** Space left of and right of the track, so the thumb and markers fit at its ends. */
    private int pad;
    private float thumbX;
    private boolean seeking;
    private long timeBeforeSeek;

    /** The time range, the position, the size in pixels and the listener of the track. */
    public static class Track {
        public ViewSize size;
        public SeekListener seekListener;
        private long min, max, position;

        public void setRange(int min, long max) {
            this.min = min;
            this.max = max;
        }

        public void setPosition(long pos) {
            position = pos;
        }

        public void setSize(ViewSize size) {
            this.size = size;
        }
    }

    public Track getTrack() {
        return track;
    }

    /** Bookmark times, one a marker; a negative time has none. */
    public void setMarkers(long[] times) {
        markers = times;
    }

    /**
     * index must lie within the array last given to setMarkers.
     */
    public void setMarker(int index, long time) {
        markers[index] = time;
    }

    public void setInteractive(boolean b) {
        interactive = b;
    }

    public void setShowMarkers(boolean b) {
        showMarkers = b;
    }

    /** Moves the thumb to the track's position, unless a seek is being dragged. */
    public void refresh() {
        // While a seek is dragged, the thumb follows the finger rather than the position.
        if (!seeking) thumbX = xOf(track.position);
    }

    @Override
    protected ViewSize measure(DisplaySpec disp, ViewHost host) {
        // The painters are made once, on the first measure, because they need the host.
        if (thumb == null) {
            thumb = new ArcPainter(host);
            marker = new TrianglePainter(host);
        }
        int thumbHeight = Math.round(24 * disp.density);
        thumb.setSize(thumbHeight, thumbHeight);
        marker.setSize(thumbHeight, Math.round(12 * disp.density));
        // The default track is 200 x 4 dp (400 x 8 px at density 2) and is kept once set.
        if (track.size == null) track.size = new ViewSize(Math.round(200 * disp.density), Math.round(4 * disp.density));
        // Half the larger of the thumb's width and the marker's height, rounded up: a 48 px thumb
        // and a 24 px marker give 24.
        pad = (Math.max(thumb.getSize().width, marker.getSize().height) + 1) / 2;
        // The height stacks the thumb, the track and the turned marker, whose width now runs
        // vertically: at density 2 that is 48 + 8 + 48 = 104.
        return new ViewSize(track.size.width + 2 * pad, thumbHeight + track.size.height + marker.getSize().width);
    }

    @Override
    protected void draw(DrawContext g) {
        ViewSize s = getSize();
        g.setStyle(DrawContext.Style.FILL);
        g.setColor(backgroundColors[0]);
        g.drawRect(0, 0, s.width, s.height / 2);
        g.setColor(backgroundColors[1]);
        g.drawRect(0, s.height / 2, s.width, s.height);

        // The track sits directly below the thumb.
        int top = thumb.getSize().height, bottom = top + track.size.height;
        g.setColor(trackColor);
        g.drawRect(pad, top, pad + track.size.width, bottom);
        g.setColor(progressColor);
        // Progress ends at the thumb, so during a drag it shows the dragged time.
        g.drawRect(pad, top, Math.round(thumbX), bottom);

        if (showMarkers) {
            // The painter's triangle points right; turned a quarter back it points up.
            ViewSize m = marker.getSize();
            marker.setColor(markerColor);
            for (long t : markers) {
                if (t < 0) continue;
                g.save();
                // After the -90 turn the painter's width runs upward. Starting at bottom + width
                // puts the tip on the track's bottom edge, and -height/2 centres it on the time.
                g.translate(xOf(t) - m.height / 2f, bottom + m.width);
                g.rotate(-90);
                marker.draw(g);
                g.restore();
            }
        }

        thumb.setColor(progressColor);
        g.save();
        // Centred on thumbX and drawn last, so it covers the track and the markers.
        g.translate(thumbX - thumb.getSize().width / 2f, 0);
        thumb.draw(g);
        g.restore();
    }

    @Override
    public boolean onGesture(GestureEvent e) {
        // Returns false, leaving the gesture unconsumed.
        if (!interactive) return false;
        long t = timeOf(e.x);
        switch (e.action) {
            case DOWN:
                seeking = true;
                // Saved for a cancel; track.position itself stays the same during the drag.
                timeBeforeSeek = track.position;
                thumbX = xOf(t);
                // seekListener must be set on an interactive view.
                track.seekListener.onSeekStart(t);
                break;
            case MOVE:
                thumbX = xOf(t);
                track.seekListener.onSeekMove(t);
                break;
            case UP:
                seeking = false;
                int h = getSize().height;
                // Cancels more than one view height above the top or below the bottom: height 104
                // cancels for y < -104 or y > 208.
                if (e.y < -h || e.y > 2 * h) {
                    track.position = timeBeforeSeek;
                    refresh();
                    track.seekListener.onSeekCancel(timeBeforeSeek);
                } else {
                    track.position = t;
                    refresh();
                    track.seekListener.onSeekEnd(t);
                }
                break;
        }
        return true;
    }

    private float xOf(long time) {
        // Before sizing, or with an empty range, every time maps to the left end.
        if (track.size == null || track.max <= track.min) return pad;
        // Clamped, so times outside the range sit at the ends.
        long t = Math.max(track.min, Math.min(track.max, time));
        // The double avoids long overflow: min 0, max 60000, width 400 and time 15000 give pad +
        // 100.
        return pad + (float) ((t - track.min) * (double) track.size.width / (track.max - track.min));
    }

    private long timeOf(float x) {
        // Clamped to 0-1, so a finger past either end seeks to min or max; track.size must already
        // be set.
        double f = Math.max(0, Math.min(1, (x - pad) / (double) track.size.width));
        return track.min + Math.round(f * (track.max - track.min));
    }
}
