package app.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * A box of the drawn toolkit with a size and a place in its parent. It lays out the children it
 * places, draws itself then them, and passes a gesture to the child under the finger.
 */
public abstract class Panel {
    /** Position in the parent, in pixels. */
    int x, y;
    /**
     * Zero until measured, so an unmeasured child takes no gesture.
     */
    private ViewSize size = new ViewSize(0, 0);
    /** The placed children, drawn in this order; the last one under the finger takes a gesture. */
    final List<Panel> children = new ArrayList<>();
    private Panel target;
    private final GestureEvent childGesture = new GestureEvent();

    protected abstract ViewSize measure(DisplaySpec disp, ViewHost host);

    protected abstract void draw(DrawContext g);

    public void performMeasure(DisplaySpec disp, ViewHost host) {
        size = measure(disp, host);
    }

    public ViewSize getSize() {
        return size;
    }

    /** Takes this size until the next measure. */
    public void setPreferredSize(ViewSize size) {
        this.size = new ViewSize(size);
    }

    public void performDraw(DrawContext g) {
        draw(g);
        for (Panel child : children) {
            // save and restore around translate, so each child is drawn from this panel's origin.
            g.save();
            g.translate(child.x, child.y);
            child.performDraw(g);
            g.restore();
        }
    }

    protected void placeAt(Panel child, int x, int y) {
        child.x = x;
        child.y = y;
        // Placing a child again only moves it. It stays once in the list, keeping its first
        // drawing position.
        if (!children.contains(child)) children.add(child);
    }

    /** Places the child inside the box, aligned by its size. */
    protected void placeInBox(Panel child, int left, int top, int right, int bottom, Placement.Align h, Placement.Align v) {
        ViewSize s = child.getSize();
        // For example, CENTER with a 100 px box and a 40 px child places the child at left + 30.
        placeAt(child, left + Placement.offset(h, right - left - s.width), top + Placement.offset(v, bottom - top - s.height));
    }

    /**
     * Takes a gesture in this panel's coordinates. The child under a DOWN gets it and the moves and
     * the UP that follow, in its own coordinates.
     *
     * @return whether the gesture changed something to redraw
     */
    public boolean onGesture(GestureEvent e) {
        if (e.action == GestureEvent.GestureAction.DOWN) {
            target = null;
            // Searched from last to first, so where children overlap, the one drawn on top wins.
            for (int i = children.size() - 1; i >= 0 && target == null; i--) {
                Panel c = children.get(i);
                // The bounds include the left and top edges but exclude the right and bottom
                // edges.
                if (e.x >= c.x && e.y >= c.y && e.x < c.x + c.size.width && e.y < c.y + c.size.height) target = c;
            }
        }
        Panel child = target;
        // A gesture whose DOWN hit no child is not handled.
        if (child == null) return false;
        // Cleared before UP is passed on, so the next DOWN looks for a child again.
        if (e.action == GestureEvent.GestureAction.UP) target = null;
        // A single event is reused, so a child must not keep it after its onGesture returns.
        childGesture.set(e.action, e.x - child.x, e.y - child.y, e.time);
        return child.onGesture(childGesture);
    }
}
