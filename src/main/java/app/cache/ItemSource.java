package app.cache;

/**
 * The items a list window shows, by position.
 */
public interface ItemSource<T> {
    int size();

    /**
     * position runs from 0 to size() - 1.
     */
    T get(int position);

    /** Moves the item at from to position to, shifting those between. */
    void move(int from, int to);
}
