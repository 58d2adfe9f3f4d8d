/*
 * Collects keyed extras in a SparseArray; putting the same key again replaces its value.
 */
package daydream.core.data;

import android.util.SparseArray;

/**
 * Extras a source hands back about its list state: key 11 the anchor time, key 12 the position.
 */
public class QueryArgs {
    private final SparseArray<Object> values = new SparseArray<>();

    public void put(int key, Object value) {
        values.put(key, value);
    }
}
