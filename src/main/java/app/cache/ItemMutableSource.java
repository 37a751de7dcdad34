/*
 * Copies the given array into its own ArrayList, so moves reorder that list and leave the caller's
 * array as it was.
 */
package app.cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Items held in a list whose order can change.
 */
public class ItemMutableSource<T> implements ItemSource<T> {
    private final List<T> items;

    public ItemMutableSource(T[] items) {
        this.items = new ArrayList<T>(Arrays.asList(items));
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public T get(int position) {
        return items.get(position);
    }

    @Override
    public void move(int from, int to) {
        // Removing first shifts later items down, so to indexes the shortened list: moving 0 to 2
        // in [a,b,c,d] gives [b,c,a,d].
        items.add(to, items.remove(from));
    }
}
