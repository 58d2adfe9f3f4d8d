/*
 * A plain value holder with public fields and no checks, so callers may store any values.
 */
package daydream.core.data;

/**
 * Saved list state of a source: the position, the anchor key and the sort order (a SortType
 * ordinal). An exact state takes the key as it is; otherwise a new key also applies
 * the sort order.
 */
public class ListState {
    public int position;
    public boolean exact;
    public long key;
    public int sortType;
}
