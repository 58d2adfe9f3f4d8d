/*
 * Lists every image or every video row of the device media store that matches a fixed selection,
 * reading pages through a limit query parameter and turning each row into a cached item. The
 * constructor builds the selection once, applies the first list state to choose a sort order, and
 * then creates a change watcher on the image or video content URI. getVersion polls that watcher,
 * and on a change it issues a new version number and drops the cached count and grouper, which
 * getCount and getGrouper rebuild on their next call. setState and setSortKey change sortOrder,
 * which the row queries in getItems, queryRange and getPosition all pass on.
 */
package daydream.core.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import daydream.core.cache.AppServices;
import daydream.core.util.CoreUtils;
import kr.co.torsafen.gifcook.R;

/**
 * 전체 이미지/비디오 소스
 */
public class MediaStoreAllSource extends AbstractMediaSource {
    private static final String LOG_TAG = "L-all-itm";
    private static final int UNSET = -1;

    /**
     * Asks for count(*), so the query returns one row whose first column is the number of rows
     * matching the selection.
     */
    private static final String[] COUNT_PROJECTION = { "count(*)" };

    private final boolean isImage;
    private final AppServices host;
    private final ChangeWatcher observer;
    /**
     * Turns a row id into the child path that keys the item cache.
     */
    private final ImageSource itemFactory;
    private final Uri baseUri;
    /**
     * Built once in the constructor and shared by the count, page, range and position queries.
     */
    private final String selection;
    private final String title;
    private final ContentResolver resolver;
    private final String[] projection;

    /**
     * Stays null until setSortType first receives a non-null type.
     */
    private SortType sortType = null;
    /**
     * ORDER BY clause built from sortType by FotoDirData.buildSortClause; setSortType always
     * changes the two together.
     */
    private String sortOrder;
    private int groupId;
    /**
     * UNSET (-1) means the count must be queried again, and getVersion puts it back to -1 after a
     * change.
     */
    private int cachedCount = -1;
    /**
     * -2 means setState has never run and -1 means the last applied state was null. Any value of
     * 0 or more is the version of the last state applied.
     */
    private long lastVersion = -2;
    /**
     * Grouper built lazily by getGrouper for the current sortType and cleared by getVersion.
     */
    private Sorter sorter;

    public MediaStoreAllSource(ImageSource path, AppServices host,
                               int groupId, boolean isImage,
                               SourceOptions options) {
        super(path, nextVersionNumber());
        this.host = host;
        this.resolver = host.getContentResolver();
        this.isImage = isImage;
        this.groupId = groupId;
        // A null options is replaced by defaults for groupId, so setState still receives a state
        // from an options object.
        if (options == null) options = new SourceOptions(groupId);
        this.baseUri = MediaUris.getContentUri();
        this.selection = buildSelection(host, isImage);
        Uri notifyUri;
        if (isImage) {
            notifyUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Both branches use the same projection, and they differ only in the watched URI, the
            // item factory and the title.
            projection = MediaItem.PROJECTION;
            itemFactory = ImageItem.ITEM_PATH;
            title = host.getAppContext().getString(R.string.all_photos);
        } else {
            notifyUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projection = MediaItem.PROJECTION;
            itemFactory = VideoItem.ITEM_PATH;
            title = host.getAppContext().getString(R.string.all_videos);
        }
        // Options is never null here because the constructor fills in a default. The observer is
        // not assigned yet, but fresh is false, so setState neither invalidates nor notifies. A
        // null state on this first call sets the default CreateTimeDESC sort.
        setState(options != null ? options.state : null, false);
        // Created last, so notifyChanges must tolerate a null observer while setState runs above.
        observer = new ChangeWatcher(this, notifyUri, host);
    }

    /**
     * Under Database.LOCK, reuses the cached item for the path and refreshes it from the current
     * cursor row, or builds a new ImageItem or VideoItem from that row. Holding the lock makes the
     * lookup and the creation one step for every other holder of the same lock.
     */
    private static CacheItem createItem(ImageSource path, Cursor cursor,
                                                 Database cacheDB, AppServices host,
                                                 boolean isImage, Boolean isInCamera) {
        synchronized (Database.LOCK) {
            MediaItem item = (MediaItem) cacheDB.findCached(path);
            if (item == null) {
                if (isImage) {
                    item = new ImageItem(path, host, cursor, false, Integer.MIN_VALUE);
                } else {
                    item = new VideoItem(path, host, cursor, false, Integer.MIN_VALUE);
                }
            } else {
                item.reloadFromCursor(cursor);
            }
            return item;
        }
    }

    private String buildSelection(AppServices host, boolean isImage) {
        // The builder already holds "(" when the filter is appended. If the filter adds nothing,
        // the length stays 1 and the lone parenthesis is deleted, leaving an empty selection.
        // Otherwise, for images a gif mime type test is ANDed inside the group before it is
        // closed, so a filter F becomes "(F AND mime_type='image/gif')".
        StringBuilder where = MediaUris.appendMediaTypeFilter(
                new StringBuilder(80).append('('), isImage ? 2 : 4);
        if (where.length() == 1) {
            where.delete(0, 1);
        } else {
            if (isImage) {
                where.append(" AND ").append("mime_type").append("='").append("image/gif").append("'");
            }
            where.append(')');
        }
        Integer[] excludedBuckets = null;
        if (excludedBuckets != null && excludedBuckets.length > 0) {
            if (where.length() > 0) where.append(" AND ");
            int count = 0;
            for (Integer bucketId : excludedBuckets) {
                if (bucketId == null) continue;
                if (count++ > 0) where.append(" AND ");
                where.append('(').append("bucket_id").append(" != ").append(bucketId).append(')');
            }
            return where.toString();
        }
        return where.toString();
    }

    /**
     * Ignores a null type and the type already set, so the sort clause is rebuilt only on a real
     * change.
     */
    private void setSortType(SortType type) {
        if (type == null || type.equals(this.sortType)) return;
        this.sortOrder = FotoDirData.buildSortClause(type);
        this.sortType = type;
    }

    @Override
    public int getPosition(ImageSource path, String id, int start) {
        // Finds an item's index by counting the rows that sort before its key id, instead of
        // reading the list. With neither a path nor an id there is nothing to look for.
        if (path == null && TextUtils.isEmpty(id)) return -1;
        // A start of Integer.MIN_VALUE is accepted only when the sort type supports a range count,
        // and otherwise the lookup fails at once.
        if (Integer.MIN_VALUE == start
                && (sortType == null || !sortType.supportsRange())) {
            return -1;
        }

        StringBuilder where = new StringBuilder(selection.length() + 64);
        String[] args = null;
        where.append(selection).append(" AND (");
        switch (sortType) {
            // Counts display names that come before id when compared in lower case under the
            // localized collation.
            case NameASC:
                where.append("lower(").append("_display_name").append(")");
                where.append(" < ").append("lower(?) COLLATE LOCALIZED");
                args = new String[] { id };
                break;
            case NameDESC:
                where.append("lower(").append("_display_name").append(")");
                where.append(" > ").append("lower(?) COLLATE LOCALIZED");
                args = new String[] { id };
                break;
            // The time comparisons use >= or <=, so rows with an equal time are counted as well.
            // The counted position is therefore checked with hasPosition below.
            case CreateTimeDESC:
                // With times 3000, 2000 and 1000 sorted descending and id "2000", the rows at or
                // after 2000 give a count of 2.
                if (this.isImage) {
                    where.append("datetaken").append(" >= ?");
                } else {
                    where.append("datetaken").append(" >= ?");
                }
                args = new String[] { String.valueOf(id) };
                break;
            case CreateTimeASC:
                if (this.isImage) {
                    where.append("datetaken").append(" <= ?");
                } else {
                    where.append("datetaken").append(" <= ?");
                }
                args = new String[] { String.valueOf(id) };
                break;
            case AddedTimeASC:
                where.append("date_added").append(" <= ?");
                args = new String[] { String.valueOf(id) };
                break;
            case AddedTimeDESC:
                where.append("date_added").append(" >= ?");
                args = new String[] { String.valueOf(id) };
                break;
            // An order with no key to count by, as by size, searches the list.
            default:
                return super.getPosition(path, id, start);
        }
        where.append(')');

        int position = -1;
        Cursor cursor = null;
        try {
            // One count(*) row comes back, and its value is taken as the candidate position.
            cursor = resolver.query(baseUri, COUNT_PROJECTION, where.toString(), args, sortOrder);
            if (cursor != null && cursor.moveToNext()) {
                position = cursor.getInt(0);
            }
        } finally {
            CoreUtils.closeCursorQuietly(cursor);
        }

        // A count that hasPosition confirms for the path is returned as it is. Otherwise, with a
        // path, the base class searches starting at the counted position, and without one the
        // lookup fails.
        if (position >= 0) {
            if (hasPosition(path, position)) return position;
            if (path == null) {
                return -1;
            }
            return super.getPosition(path, id, position);
        }
        return -1;
    }

    @Override
    public ArrayList<CacheItem> getItems(int start, int count) {
        Database cacheDB = host.getDatabase();
        Uri uri = baseUri.buildUpon().appendQueryParameter(
                "limit", start + "," + count).build();
        ArrayList<CacheItem> itemList = new ArrayList<>();
        ImageSource path;
        CacheItem item;
        Cursor cursor = resolver.query(
                uri, projection, selection, null, sortOrder);

        if (cursor == null) {
            Log.w(LOG_TAG, "query fail: " + uri);
        } else {
            // Column INDEX_ID is read as the row id, so the projection must list the id first.
            try {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(MediaItem.INDEX_ID);
                    path = itemFactory.getChild(id);
                    item = createItem(
                            path, cursor, cacheDB, host, isImage, null);
                    itemList.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        return itemList;
    }

    @Override
    public ArrayList<CacheItem> getItems(
            ArrayList<CacheItem> desc, int start, int count) {
        Database cacheDB = host.getDatabase();
        Uri uri = baseUri.buildUpon().appendQueryParameter(
                "limit", start + "," + count).build();
        // Rows are appended to desc when it is given, so the caller's list grows and the same
        // object is returned.
        ArrayList<CacheItem> itemList = desc != null
                ? desc : new ArrayList<CacheItem>();
        ImageSource path;
        CacheItem item;
        Cursor cursor = resolver.query(
                uri, projection, selection, null, sortOrder);

        if (cursor == null) {
            Log.w(LOG_TAG, "query fail: " + uri);
        } else {
            try {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(MediaItem.INDEX_ID);
                    path = itemFactory.getChild(id);
                    item = createItem(
                            path, cursor, cacheDB, host, isImage, null);
                    itemList.add(item);
                }
            } finally {
                cursor.close();
            }
        }
        return itemList;
    }

    @Override
    public List queryRange(int start, int count, String[] colProjection,
                                          GroupCallback func) {
        // Bad arguments or a missing callback return an empty list without querying.
        if (func == null || colProjection == null || colProjection.length <= 0 || count <= 0 || start < 0) {
            return new ArrayList();
        }
        // end is clamped to the total: with start 100 and count 50, a total of 120 gives end 120,
        // and a total of 200 gives end 150.
        int end = getCount();
        if (start + count <= end) {
            end = count + start;
        }
        ArrayList result = new ArrayList(count);

        // Reads in batches of at most 500 rows, so start 0 and end 1200 query limits "0,500",
        // "500,500" and "1000,200". onRow gets the absolute row position, not the index within the
        // batch.
        for (int step = 0, BATCH_STEP = 500; start < end; start += step) {
            step = Math.min(BATCH_STEP, end - start);
            if (step <= 0) break;

            Uri uri = baseUri.buildUpon().appendQueryParameter(
                    "limit", start + "," + step).build();
            Cursor cursor = null;
            try {
                cursor = resolver.query(
                        uri, colProjection, selection, null, sortOrder);
                int rowPosition = start;
                while (cursor != null && cursor.moveToNext()) {
                    func.onRow(result, rowPosition, cursor);
                    rowPosition++;
                }
            } finally {
                CoreUtils.closeCursorQuietly(cursor);
            }
        }

        return result;
    }

    @Override
    public void setState(ListState state, boolean fresh) {
        // A null state picks the default order only on the very first call. After a real state, a
        // null state with fresh notifies listeners. Every null state leaves lastVersion at -1, so
        // a second null state in a row does nothing.
        if (state == null) {
            if (-2 == lastVersion) {
                setSortType(SortType.CreateTimeDESC);
            } else if (lastVersion >= 0 && fresh) {
                notifyChanges();
                notifySourceChanged();
            }
            lastVersion = -1;
            return;
        } else if (state.exact && fresh) {
            notifyChanges();
            notifySourceChanged();
            return;
        }

        // A state whose key matches the last one applied is ignored, even when fresh. Otherwise
        // its sort type is applied, with CreateTimeDESC passed as the fallback to SortType.of.
        if (state.key == lastVersion) return;
        lastVersion = state.key;
        setSortType(SortType.of(state.sortType, SortType.CreateTimeDESC));

        if (fresh) {
            notifyChanges();
            notifySourceChanged();
        }
    }

    @Override
    public void setSortKey(SortType sortType,
                               Boolean reverse) {
        // Unlike setState, this changes the order without calling notifyChanges.
        if (this.sortType == null || !this.sortType.equals(sortType)) {
            setSortType(sortType);
        }
    }

    @Override
    public int getSupportedOperations() {
        return 1049604;
    }

    @Override
    public boolean hasCapability(int type) {
        return (8 == type || 11 == type)
                ? true : super.hasCapability(type);
    }

    @Override
    public int getMediaType() {
        // These are the same media type values that buildSelection passes to
        // appendMediaTypeFilter.
        return isImage ? 2 : 4;
    }

    @Override
    public Uri getContentUri() {
        // Returns the per-type URI that the observer watches, not baseUri, which the queries use.
        return isImage
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public int getCount() {
        // The count is kept until getVersion resets it. A null cursor returns 0 and leaves the
        // count unset, so the next call queries again.
        if (cachedCount == UNSET) {
            Cursor cursor = resolver.query(
                    baseUri, COUNT_PROJECTION, selection, null, null);
            if (cursor == null) {
                Log.w(LOG_TAG, "query fail");
                return 0;
            }
            try {
                if (cursor.moveToNext()) {
                    cachedCount = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return cachedCount;
    }

    @Override
    public long getVersion() {
        // Each change seen by the watcher gives a new version number and discards the count and
        // grouper, which depend on the rows.
        if (observer.hasChanged()) {
           dataVersion = nextVersionNumber();
           cachedCount = -1;
           sorter = null;
        }
        return dataVersion;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public void notifyChanges() {
        // Guards the call from setState inside the constructor, which runs before the observer
        // exists.
        if (observer != null) {
            observer.markChanged();
        }
    }

    @Override
    public boolean isLoadable() {
        return true;
    }

    @Override
    public SortType getSortKey() {
        return sortType;
    }

    @Override
    public Sorter getGrouper() {
        // The built grouper is reused until getVersion clears it.
        if (sorter != null) return sorter;

        // Name orders group on the display name and need the app context. Added-time orders group
        // on date_added. Size orders get a context but no projection here. Creation-time and any
        // other order group on date taken.
        switch (sortType) {
            case NameASC:
            case NameDESC: {
                sorter = new NameGrouper(sortType.isAscending());
                String nameProjection = isImage
                        ? MediaStore.Images.Media.DISPLAY_NAME
                        : MediaStore.Video.Media.DISPLAY_NAME;
                sorter.setProjection(new String[] { nameProjection });
                sorter.setContext(host.getAppContext());
                break;
            }
            case AddedTimeASC:
            case AddedTimeDESC: {
                sorter = new DateGrouper(sortType.isAscending());
                sorter.setProjection(new String[] { "date_added" });
                ((DateGrouper) sorter).setUnit(TimeUnit.SECONDS);
                break;
            }
            case SizeDESC:
            case SizeASC: {
                sorter = new SizeGrouper(sortType == null ? false : sortType.isAscending());
                sorter.setContext(host.getAppContext());
                break;
            }
            case CreateTimeDESC:
            case CreateTimeASC:
            default: {
                sorter = new DateGrouper(sortType == null ? false : sortType.isAscending());
                String dateProjection = isImage
                        ? MediaStore.Images.Media.DATE_TAKEN
                        : MediaStore.Video.Media.DATE_TAKEN;
                sorter.setProjection(new String[] { dateProjection });
                break;
            }
        }

        return sorter;
    }

}
