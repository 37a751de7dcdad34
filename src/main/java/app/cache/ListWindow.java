/*
 * Keeps the items from its Source and lays them out in columns of grid.rows rows, one column on
 * screen, with a control bar below barTop. configure must run first, because it derives every
 * pixel size and paint from the DisplaySpec, and draw does nothing until it has run. Gestures
 * arrive as tap, longPress and the sequence startMove, move, endMove: startMove picks a mode by
 * where the finger went down, move tracks the finger, and endMove acts once and returns to NONE.
 * Items are built lazily, and icons are cached by key.
 */
package app.cache;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * A page's list, drawn through a DrawContext: rows of items (icon, title, subtitle, detail, a count
 * badge and a grip to drag the row by) laid out in a grid of columns, one screenful each, above a
 * bar with the volume, the column shown and the seek bar. Its NativeWindow hands it the view's
 * size and the gestures; its Source gives the items and hears what the user does with them.
 */
public class ListWindow {
    public interface Source {
        ItemSource<ListItem> createItemSource();

        NativeImage loadIcon(String iconKey, int maxWidth, int maxHeight);

        NativeImage loadIconFallback(String iconKey, int maxWidth, int maxHeight);

        void setVolume(int volume);

        PageState getPageState();

        void onItemTap(ListItem item);

        void onItemLongPress(ListItem item);

        /** The item was dragged from oldPos to newPos while the grid showed that column. */
        void onItemMoved(ListItem item, int column, int oldPos, int newPos);

        /** The seek bar was set at pos out of dur. */
        void onSeek(int pos, int dur);
    }

    /** The columns the items are laid out in, rows to a column; one column shows at a time. */
    public class Grid {
        /**
         * Set by configure from the space above the bar; it starts at 1 so getColumnCount never
         * divides by zero.
         */
        int rows = 1;
        int column;

        public int getColumnCount() {
            int n = items == null ? 0 : items.size();
            // Ceiling division, at least 1 even with no items: 25 items at 8 rows give (25+7)/8 =
            // 4 columns.
            return Math.max(1, (n + rows - 1) / rows);
        }

        public void setColumn(int column) {
            // Clamps instead of wrapping, so a swipe past either end stays on the first or last
            // column.
            this.column = Math.max(0, Math.min(column, getColumnCount() - 1));
            redraw();
        }
    }

    /**
     * What the current touch sequence does, chosen by startMove and reset by endMove.
     */
    private static final int NONE = 0, DRAG = 1, SWIPE = 2, VOLUME = 3, SEEK = 4;

    Source source;
    ItemSource<ListItem> items;
    private boolean enabled = true;
    final Grid grid = new Grid();
    private StateMachine.StateCallbacks callbacks;
    /**
     * Only loaded icons are stored, so a key that found no image is asked of the source again on
     * each draw.
     */
    private final Map<String, NativeImage> icons = new HashMap<String, NativeImage>();
    private int volume = 100;

    // sizes in pixels, set by configure
    int width, height, rowHeight, barTop;
    private int pad, iconSize, gripWidth, swipeMin;
    private Paint titlePaint, subtitlePaint, detailPaint, barPaint;

    /**
     * downX and downY mark where the move began, dragFrom is the row being dragged or -1, dragY is
     * the finger's last y, and seekX is its x clamped to the seek track.
     */
    private int mode = NONE, downX, downY, dragFrom, dragY, seekX;

    public void setSource(Source source) {
        this.source = source;
        // Dropping the items makes the next items() call build them from the new source.
        items = null;
        redraw();
    }

    /** Sets the filter text that the pages build their items with. */
    public void setFilter(String text) {
        // This only hands the text on; the list changes when its items are next built.
        Services.getInstance().getPlayback().setFilter(text);
    }

    /** Builds the items again, as the data behind them may have changed. */
    public void refresh() {
        rebuild();
    }

    /** Builds the items again and goes back to the first column. */
    public void reload() {
        grid.column = 0;
        rebuild();
    }

    public void updateFilter() {
        reload();
    }

    public void rebuild() {
        if (enabled && source != null) {
            items = source.createItemSource();
            // setColumn clamps the kept column to the new item count and redraws.
            grid.setColumn(grid.column);
        }
        redraw();
    }

    public void redraw() {
        // Before callbacks are set, a redraw request is dropped.
        if (callbacks != null) callbacks.redraw();
    }

    /** A disabled window builds no items and takes no gestures. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isEnabled() {
        return enabled;
    }

    public Grid getGrid() {
        return grid;
    }

    void setCallbacks(StateMachine.StateCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    void configure(DisplaySpec spec) {
        width = spec.width;
        height = spec.height;
        // All sizes come from dp at the display density: at density 2, rows are 128 px, and a view
        // 1000 px high puts barTop at 904.
        rowHeight = Length.toPixels(64, Length.DP, spec);
        pad = Length.toPixels(8, Length.DP, spec);
        iconSize = Length.toPixels(48, Length.DP, spec);
        gripWidth = Length.toPixels(40, Length.DP, spec);
        swipeMin = Length.toPixels(48, Length.DP, spec);
        barTop = height - Length.toPixels(48, Length.DP, spec);
        // Only whole rows that fit above the bar count, so 904 / 128 gives 7, and there is at
        // least 1.
        grid.rows = Math.max(1, barTop / rowHeight);
        titlePaint = new TextStyle(16f, Typeface.BOLD).createPaint(spec);
        subtitlePaint = new TextStyle(13f, Typeface.NORMAL).createPaint(spec);
        subtitlePaint.setColor(0xFF444444);
        detailPaint = new TextStyle(12f, Typeface.NORMAL).createPaint(spec);
        detailPaint.setColor(0xFF777777);
        barPaint = new TextStyle(13f, Typeface.NORMAL).createPaint(spec);
        barPaint.setColor(0xFFFFFFFF);
    }

    private ItemSource<ListItem> items() {
        // Items are built on first use and stay null while the window is disabled or has no
        // source, which callers read as no rows.
        if (items == null && enabled && source != null) items = source.createItemSource();
        return items;
    }

    /** The position of the row at y in the column shown, or -1 when no item is there. */
    int positionAt(int y) {
        // y past the last whole row or on the bar gives -1; calling items() here also triggers the
        // lazy build.
        if (y < 0 || y >= grid.rows * rowHeight || y >= barTop || items() == null) return -1;
        // Positions count across columns: with 7 rows of 128 px, y = 300 in column 2 gives 2*7 + 2
        // = 16.
        int pos = grid.column * grid.rows + y / rowHeight;
        return pos < items.size() ? pos : -1;
    }

    // gestures, from NativeWindow

    void tap(int x, int y) {
        // The bar is split into fifths: the left two set the volume, the middle one steps to the
        // next column and wraps to the first, and the right two seek.
        if (y >= barTop) {
            if (x < width * 2 / 5) setVolumeAt(x);
            else if (x < width * 3 / 5) grid.setColumn((grid.column + 1) % grid.getColumnCount());
            else source.onSeek(Math.max(0, x - seekLeft()), seekRight() - seekLeft());
            return;
        }
        int pos = positionAt(y);
        if (pos >= 0) source.onItemTap(items.get(pos));
    }

    void longPress(int x, int y) {
        int pos = positionAt(y);
        if (pos >= 0) source.onItemLongPress(items.get(pos));
    }

    void startMove(int x, int y) {
        downX = x;
        downY = y;
        dragFrom = positionAt(y);
        // On the bar, a press in the middle fifth starts no mode. Above the bar, a press on an
        // item's grip (the rightmost gripWidth) drags that item, and any other press is a swipe.
        if (y >= barTop) mode = x < width * 2 / 5 ? VOLUME : x >= width * 3 / 5 ? SEEK : NONE;
        else mode = dragFrom >= 0 && x >= width - gripWidth ? DRAG : SWIPE;
        // Calling move at once sets dragY and seekX for the first draw and applies the volume at
        // the touch point.
        move(x, y);
    }

    void move(int x, int y) {
        if (mode == VOLUME) setVolumeAt(x);
        dragY = y;
        seekX = Math.max(seekLeft(), Math.min(x, seekRight()));
        redraw();
    }

    void endMove(int x, int y) {
        // mode is cleared before acting, so the redraw at the end shows no drag marker or seek
        // position.
        int m = mode;
        mode = NONE;
        if (m == DRAG) {
            // The drop row is clamped to the list area, then the target is clamped to the column's
            // rows and to the last item, so a drop below a short column's end moves the item to
            // the end.
            int row = Math.max(0, Math.min(y, barTop - 1)) / rowHeight;
            int to = Math.min(grid.column * grid.rows + Math.min(row, grid.rows - 1), items.size() - 1);
            // A drop on its own row changes nothing and tells the source nothing.
            if (to != dragFrom) {
                ListItem item = items.get(dragFrom);
                items.move(dragFrom, to);
                source.onItemMoved(item, grid.column, dragFrom, to);
            }
        } else if (m == SWIPE) {
            // The larger of the horizontal and vertical travel decides: a leftward or upward swipe
            // of at least swipeMin goes to the next column, and the other way goes to the previous
            // one.
            int d = Math.abs(x - downX) > Math.abs(y - downY) ? x - downX : y - downY;
            if (Math.abs(d) >= swipeMin) grid.setColumn(grid.column + (d < 0 ? 1 : -1));
        } else if (m == SEEK) {
            // move clamped seekX to the track, so the reported position lies between 0 and the
            // track's length.
            source.onSeek(seekX - seekLeft(), seekRight() - seekLeft());
        }
        redraw();
    }

    private void setVolumeAt(int x) {
        // The track runs from five pads in to one pad before the two-fifths mark: at width 1000
        // and pad 16, x = 240 gives (240-80)*100/304 = 52.
        int left = pad * 5, right = width * 2 / 5 - pad;
        // The result is clamped to 0..100, and max(1, …) keeps a very narrow width from dividing
        // by zero.
        volume = Math.max(0, Math.min(100, (x - left) * 100 / Math.max(1, right - left)));
        source.setVolume(volume);
        redraw();
    }

    private int seekLeft() {
        // The seek track spans the right two fifths, less a pad at each end, matching the tap
        // zone.
        return width * 3 / 5 + pad;
    }

    private int seekRight() {
        return width - pad;
    }

    // drawing

    public void draw(DrawContext g) {
        // Nothing is drawn before configure has made the paints.
        if (titlePaint == null) return;
        g.setStyle(DrawContext.Style.FILL);
        g.setColor(0xFFFFFFFF);
        g.drawRect(0, 0, width, barTop);
        PageState state = source == null ? new PageState(null) : source.getPageState();
        if (items() != null) {
            for (int row = 0; row < grid.rows; row++) {
                int pos = grid.column * grid.rows + row;
                if (pos >= items.size()) break;
                // The dragged row stays in place and is tinted; the blue line drawn below marks
                // the row under the finger.
                drawRow(g, items.get(pos), row * rowHeight, state, mode == DRAG && pos == dragFrom);
            }
            if (mode == DRAG) {
                g.setColor(0xFF3366CC);
                // Uses the same clamped row arithmetic as the drop in endMove.
                int row = Math.max(0, Math.min(dragY, barTop - 1)) / rowHeight;
                g.drawRect(0, row * rowHeight, width, row * rowHeight + pad / 2);
            }
        }
        drawBar(g, state.playback);
    }

    private void drawRow(DrawContext g, ListItem item, int top, PageState state, boolean dragged) {
        // A row is current when its id matches the playing station: green while playing, blue
        // otherwise, and yellow while dragged.
        boolean current = item.id != null && item.id.equals(state.playback.stationId);
        int bg = dragged ? 0xFFFFF0C0 : !current ? 0xFFFFFFFF
                : state.playback.state == Playback.State.PLAYING ? 0xFFD8F5D8 : 0xFFDDE8FF;
        g.setColor(bg);
        g.drawRect(0, top, width, top + rowHeight);
        g.setColor(0xFFE0E0E0);
        g.drawRect(0, top + rowHeight - 1, width, top + rowHeight);

        NativeImage icon = icon(item);
        if (icon != null) {
            // The icon is scaled into the iconSize square; when none loads, a grey square takes
            // its place.
            g.drawImage(icon, pad, top + pad, pad + iconSize, top + pad + iconSize);
        } else {
            g.setColor(0xFFCCCCCC);
            g.drawRect(pad, top + pad, pad + iconSize, top + pad + iconSize);
        }

        int x = pad * 2 + iconSize, right = width - gripWidth;
        // The badge only shows for entries standing for more than one station. Its width is taken
        // off the right edge, so the texts are cut short before it.
        if (item.count > 1) {
            String badge = item.count + " ▸";
            right -= (int) subtitlePaint.measureText(badge);
            g.drawText(badge, right, top + rowHeight / 2 + pad / 2, subtitlePaint);
            right -= pad;
        }
        // The current row shows the now-playing text in place of its detail when that text is not
        // empty.
        String detail = current && !state.playback.nowPlaying.isEmpty() ? "♪ " + state.playback.nowPlaying : item.detail;
        // Baselines sit at 11/32, 20/32 and 28/32 of the row height, which at 128 px is 44, 80 and
        // 112 below the top.
        g.drawText(fit(item.title, titlePaint, right - x), x, top + rowHeight * 11 / 32, titlePaint);
        g.drawText(fit(item.subtitle, subtitlePaint, right - x), x, top + rowHeight * 20 / 32, subtitlePaint);
        g.drawText(fit(detail, detailPaint, right - x), x, top + rowHeight * 28 / 32, detailPaint);

        g.setColor(0xFF999999);
        // Three short bars, three quarters of a pad apart around the row's middle, draw the grip.
        for (int i = -1; i <= 1; i++) {
            int y = top + rowHeight / 2 + i * pad * 3 / 4;
            g.drawRect(width - gripWidth + pad, y - 1, width - pad, y + 1);
        }
    }

    private void drawBar(DrawContext g, PageState.PlaybackInfo playback) {
        // mid is the bar's centre line, and base is a text baseline half a pad below it.
        int mid = (barTop + height) / 2, base = mid + pad / 2;
        g.setColor(0xFF303030);
        g.drawRect(0, barTop, width, height);

        g.drawText("Vol", pad, base, barPaint);
        int left = pad * 5, right = width * 2 / 5 - pad;
        drawTrack(g, left, right, mid, left + (right - left) * volume / 100, 0xFF33AAFF);

        String page = (grid.column + 1) + "/" + grid.getColumnCount();
        g.drawText(page, (width - barPaint.measureText(page)) / 2, base, barPaint);

        // With a known duration the track shows the position, following the finger during a seek
        // drag. Without one it shows a dash when stopped and "live" otherwise.
        if (playback.duration > 0) {
            int at = mode == SEEK ? seekX
                    : seekLeft() + (int) ((seekRight() - seekLeft()) * playback.position / playback.duration);
            drawTrack(g, seekLeft(), seekRight(), mid, at, 0xFFFF9900);
        } else {
            String live = playback.state == Playback.State.STOPPED ? "-" : "live";
            g.drawText(live, (seekLeft() + seekRight() - barPaint.measureText(live)) / 2, base, barPaint);
        }
    }

    private void drawTrack(DrawContext g, int left, int right, int mid, int at, int color) {
        g.setColor(0xFF777777);
        g.drawRect(left, mid - pad / 3, right, mid + pad / 3);
        g.setColor(color);
        g.drawRect(left, mid - pad / 3, at, mid + pad / 3);
    }

    private NativeImage icon(ListItem item) {
        // The icon is looked up by iconKey, or by id when iconKey is null; an item with neither
        // gets no icon.
        String key = item.iconKey != null ? item.iconKey : item.id;
        NativeImage image = icons.get(key);
        if (image == null && key != null) {
            image = source.loadIcon(key, iconSize, iconSize);
            // The fallback is only asked when the first loader gives nothing.
            if (image == null) image = source.loadIconFallback(key, iconSize, iconSize);
            if (image != null) icons.put(key, image);
        }
        return image;
    }

    /** The text cut to fit the width, with an ellipsis where it was cut. */
    static String fit(String text, Paint paint, int width) {
        // Null gives an empty string, and text that fits is returned whole.
        if (text == null || paint.measureText(text) <= width) return text == null ? "" : text;
        // breakText counts how many characters from the start fit in the width left after the
        // ellipsis.
        int n = paint.breakText(text, true, Math.max(0, width - paint.measureText("…")), null);
        return text.substring(0, n) + "…";
    }
}
