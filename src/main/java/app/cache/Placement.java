package app.cache;

/**
 * Holder of the alignment of a child or a text inside its box.
 */
public class Placement {
    public enum Align { BEGIN, CENTER, END }

    /** Offset from the box's start for the given alignment, when space pixels are left over. */
    static int offset(Align align, int space) {
        // For example, with 30 px left over, BEGIN gives 0, CENTER 15 and END 30. Negative space
        // puts the child before the box's start.
        return align == Align.BEGIN ? 0 : align == Align.CENTER ? space / 2 : space;
    }
}
