/*
 * A Sorter with nothing in it: every query answers 0 or null whatever size is passed, and loading
 * changes nothing.
 */
package daydream.core.data;

import java.util.ArrayList;

/**
 * 一个不含任何条目的空分组器。
 */
public class EmptyGrouper extends Sorter {
    @Override
    public int getCount() {
        return 0;
    }

    /**
     * Returns null rather than an empty list, so callers must check for null.
     */
    @Override
    public ArrayList getEntries(int size) {
        return null;
    }

    /**
     * Nothing to load, so the count stays 0.
     */
    @Override
    public void load(AbstractMediaSource source) {
    }

    @Override
    public String getLabel(int size) {
        // Null here as well, not an empty label.
        return null;
    }
}
