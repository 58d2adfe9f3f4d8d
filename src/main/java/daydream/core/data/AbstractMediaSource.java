/*
 * Base class for media sets. Subclasses supply the count and the name, and override whichever
 * paging, sorting, grouping, reload and folder hooks apply; each default here gives an empty or
 * neutral answer. Listeners are kept weakly and are told of content changes through
 * notifySourceChanged. getPosition is built only on getItems and pages through the set to find an
 * item by its path object.
 */
package daydream.core.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import daydream.core.util.CoreUtils;

/**
 * A browsable set of media: one MediaStore bucket, all items of a type, or a list of folders. It
 * gives a count, paged items, the sort order and its grouper, position lookup, and tells its
 * listeners when its content changes. A set that has no such part keeps the default here.
 */
public abstract class AbstractMediaSource extends DataSource {
    /**
     * Items read per page by the position search.
     */
    private static final int SEARCH_PAGE = 500;

    /**
     * Every access locks the set itself; membership follows the listener's equals and hashCode.
     */
    private final Set<ChangeListener> listeners =
            java.util.Collections.newSetFromMap(new WeakHashMap<ChangeListener, Boolean>());

    public AbstractMediaSource(ImageSource path, long version) {
        super(path, version);
    }

    public abstract int getCount();

    public abstract String getName();

    public boolean isEmpty() {
        // A negative count also counts as empty.
        return getCount() <= 0;
    }

    public ArrayList<CacheItem> getItems(int start, int count) {
        // The default set has no items, so paging and the position search find nothing.
        return new ArrayList<>();
    }

    public ArrayList<CacheItem> getItems(ArrayList<CacheItem> out, int start, int count) {
        ArrayList<CacheItem> items = getItems(start, count);
        // With no out list the fresh list is returned; otherwise the items are appended to out
        // after what it already holds.
        if (out == null) {
            return items;
        }
        out.addAll(items);
        return out;
    }

    /**
     * Reads a range in the given order; a set with one fixed order reads it in that order.
     */
    public ArrayList getItems(int start, int count, String sortOrder) {
        return getItems(start, count);
    }

    /**
     * Hands the given columns of each row in [start, start + count) to the callback and returns
     * what it collected.
     */
    public List queryRange(int start, int count, String[] projection, GroupCallback callback) {
        return new ArrayList();
    }

    /**
     * Reloads when the content changed and returns the data version.
     */
    public long reload() {
        // The default never reloads, so the version stays the one given at construction unless a
        // subclass changes dataVersion.
        return getVersion();
    }

    public void close() {
    }

    /**
     * The folder path of the set, or null when it has none.
     */
    public String getPath() {
        return null;
    }

    public long getBucketId() {
        return 0;
    }

    /**
     * Finds the item's position by reading pages of items, starting with the page around start.
     * Returns -1 when path is null or no item has it.
     */
    public int getPosition(ImageSource path, String id, int start) {
        if (path == null) {
            return -1;
        }
        int total = getCount();
        // Clamps start into [0, total - 1] and backs up half a page, so the first page is centred
        // on it. Example: with total 2000, start 900 first reads 650..1149, and start 100 reads
        // 0..499.
        int first = Math.max(0, CoreUtils.clampInt(start, 0, Math.max(total - 1, 0)) - SEARCH_PAGE / 2);
        int found = searchPage(path, first, SEARCH_PAGE);
        // If the centred page misses, every page from 0 is read in turn until a match or the end,
        // so the first pages may be read twice. With a count of 0 only the first page is read.
        for (int i = 0; found < 0 && i < total; i += SEARCH_PAGE) {
            found = searchPage(path, i, SEARCH_PAGE);
        }
        return found;
    }

    private int searchPage(ImageSource path, int start, int count) {
        ArrayList<CacheItem> items = getItems(start, count);
        for (int i = 0, n = items.size(); i < n; i++) {
            CacheItem item = items.get(i);
            // Compares path objects by identity, not by equals.
            if (item != null && item.getSource() == path) {
                return start + i;
            }
        }
        return -1;
    }

    /**
     * True when the item at position has the given path.
     */
    protected boolean hasPosition(ImageSource path, int position) {
        if (position < 0) {
            return false;
        }
        ArrayList<CacheItem> items = getItems(position, 1);
        // False for an empty result or a null item, so a position past the end gives false.
        return !items.isEmpty() && items.get(0) != null && items.get(0).getSource() == path;
    }

    public void setState(ListState state, boolean notify) {
    }

    public QueryArgs getExtras() {
        return null;
    }

    public void setSortKey(SortType sortType, Boolean reverse) {
    }

    public SortType getSortKey() {
        return null;
    }

    public Sorter getGrouper() {
        return null;
    }

    /**
     * Marks the content changed, so the next version check reloads it.
     */
    public void notifyChanges() {
    }

    public long getZeroSize() {
        return 0;
    }

    public boolean isBrowsable() {
        return false;
    }

    public boolean isCameraFolder() {
        return false;
    }

    public boolean isLoadable() {
        return false;
    }

    /**
     * Listeners are held weakly; the caller keeps its own reference.
     */
    public void addChangeListener(ChangeListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeChangeListener(ChangeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Tells every listener that the content changed, with the current data version.
     */
    public void notifySourceChanged() {
        ChangeListener[] current;
        synchronized (listeners) {
            // Copied under the lock and called outside it, so a listener can add or remove
            // listeners during the call without changing this loop.
            current = listeners.toArray(new ChangeListener[listeners.size()]);
        }
        for (ChangeListener listener : current) {
            // The long version is cast to int for the listener.
            listener.onVersionChanged((int) dataVersion);
        }
    }

    /**
     * Announces count items to the callback and returns how many items go between two progress
     * reports, at least 1.
     */
    protected static int progressStep(ProgressCallback callback, int count) {
        // The callback's answer sets the reporting interval; a missing callback or an answer below
        // 1 gives 1.
        return callback == null ? 1 : Math.max(1, callback.onStep(0, count, 0));
    }

    /**
     * Reports the end of the run: count items done, with code 0 or the error code.
     */
    protected static void reportProgress(ProgressCallback callback, int count, int code) {
        if (callback != null) {
            callback.postEvent(0, code, count);
        }
    }
}
