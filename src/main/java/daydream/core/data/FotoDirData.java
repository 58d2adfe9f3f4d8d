/*
 * Presents one MediaStore bucket as a browsable media set of GIF images, videos or both, chosen by
 * the mediaType bits. The constructor works out the folder path and name and probes storage access
 * once. It also builds the bucket selection that every count, page, position and delete query
 * reuses, and starts a ChangeWatcher on the matching content URIs. Items are read in pages of at
 * most 500 rows through a "limit" query parameter and the current sortOrder, and cached Database
 * objects are reused when present. getVersion links the watcher to invalidation: a reported change
 * bumps the version and drops the cached count and grouper. move and delete act on the whole
 * folder through StorageDirManager.
 */
package daydream.core.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import daydream.core.cache.AppServices;
import daydream.core.common.AccessResult;
import daydream.core.common.ErrorCodeRef;
import daydream.core.task.CancelChecker;
import daydream.core.common.CameraFolder;
import daydream.core.util.AppConfig;
import daydream.core.util.CoreUtils;

import kr.co.torsafen.gifcook.R;

/**
 * sortKey and sortOrder together fix the row order used for paging, position counting and
 * grouping, so setSortOrder updates both at once.
 */
public class FotoDirData extends AbstractMediaSource {
    private static final String LOG_TAG = "UniSet";
    private static final int NO_VALUE = -1;
    /**
     * Resolved once, when the class loads, from the same MediaUris source the constructor uses for
     * contentUri.
     */
    static Uri BASE_URI = MediaUris.getContentUri();
    /**
     * A single aggregate column, read back with getInt(0) by getCount and queryPositionByKey.
     */
    private static final String[] COUNT_PROJECTION = {"count(*)"};
    private final AppServices services;
    private final ContentResolver resolver;
    private final int bucketId;
    /**
     * Holds exactly one "?" placeholder, for bucket_id, so every query built on it passes
     * String.valueOf(bucketId) as its first argument.
     */
    private final String bucketSelection;
    /**
     * Null when the bucket reports no path; otherwise a directory, or the parent of a file path.
     */
    private final String folderPath;
    private final ChangeWatcher changeWatcher;
    /**
     * Also handed to ImageItem and VideoItem as their flags argument when appendPage creates
     * items.
     */
    private int accessStamp;
    private int dirFlags;
    /**
     * Bit 2 admits GIF images and bit 4 admits videos; getContentUri treats the exact values 2 and
     * 4 specially.
     */
    private final int mediaType;
    /**
     * NO_VALUE means the count must be queried again. getVersion resets it when the watcher
     * reports a change.
     */
    private int cachedCount = NO_VALUE;
    private boolean usesTreeAccess = false;
    private boolean writeProtected = false;
    private String folderName;
    private Uri contentUri;
    /**
     * Null until setSortOrder receives a non-null type; buildSortClause and getGrouper read a null
     * key as CreateTimeDESC.
     */
    private SortType sortKey = null;
    private String sortOrder;
    /**
     * Lazily built by getGrouper and cleared by setSortKey and getVersion, so the next call
     * rebuilds it for the current order.
     */
    private Sorter sorter;
    /**
     * -2 marks that setState has never run, so the first null or exact state also installs the
     * default CreateTimeDESC sort. -1 means no key is held.
     */
    private long anchorKey = -2L;
    /**
     * Taken from the last non-null ListState and exported by getExtras under key 12.
     */
    private int listPosition;
    /**
     * The cursor indices MediaItem.INDEX_ID and INDEX_MEDIA_TYPE point into this projection, so
     * paging must query with it.
     */
    final String[] projection;
    private final ImageSource imageItemPath;
    private final ImageSource videoItemPath;


    public FotoDirData(ImageSource path, AppServices services, int bucketId, int mediaType) {
        this(path, services, bucketId, mediaType, null);
    }

    public FotoDirData(ImageSource path, AppServices services, int bucketId, int mediaType, BucketInfo dirInfo) {
        // The starting data version comes from the shared counter, the same one getVersion
        // advances after a change.
        super(path, nextVersionNumber());
        this.services = services;
        this.resolver = services.getContentResolver();
        this.bucketId = bucketId;
        this.mediaType = mediaType;
        BucketInfo bucketInfo = dirInfo;
        // The lines below read bucketInfo.path directly, so whatever queryBucket returns must not
        // be null.
        if (dirInfo == null) {
            bucketInfo = MediaUris.queryBucket(this.resolver, this.bucketId, this.mediaType);
        }

        String dirPath = bucketInfo.path;
        this.folderName = bucketInfo.name;

        if (TextUtils.isEmpty(dirPath)) {
            this.folderPath = null;
        } else {
            // File.isDirectory is also false for a path that does not exist, so a missing
            // directory falls back to its parent, e.g. "/sdcard/DCIM/a.gif" gives folderPath
            // "/sdcard/DCIM".
            File pathFile = new File(dirPath);
            if (pathFile.isDirectory()) {
                this.folderPath = dirPath;
            } else {
                pathFile = pathFile.getParentFile();
                // A path with no parent, such as the bare name "a.gif", resolves to the root
                // directory.
                if (pathFile == null) {
                    pathFile = new File("/");
                }

                this.folderPath = pathFile.getPath();
            }

            // The name comes from the final directory, so the example path above yields "DCIM".
            if (TextUtils.isEmpty(this.folderName)) {
                this.folderName = pathFile.getName();
            }
        }

        AccessResult treeAccessResult = new AccessResult(false);
        AccessResult writeProtectedResult = new AccessResult(false);
        // Access is probed once here. accessStamp records the StorageDirManager version so
        // checkWriteProtected can re-check later.
        this.accessStamp = StorageDirManager.checkDirAccess(this.services.getAppContext(), this.folderPath, bucketInfo.flags, treeAccessResult, writeProtectedResult);
        this.writeProtected = writeProtectedResult.value;
        this.usesTreeAccess = treeAccessResult.value;
        this.dirFlags = bucketInfo.flags;
        // At most two URIs are added, one for each media bit.
        ArrayList<Uri> contentUris = new ArrayList<>(4);
        // With mediaType 6 the result reads "bucket_id = ? AND ( (media_type=1 AND
        // mime_type='image/gif') OR media_type=3)".
        StringBuilder bucketSelectionBuilder = (new StringBuilder(80)).append("bucket_id").append(" = ? AND ( ");
        boolean hasImage = false;
        // The image clause admits only the image/gif MIME type; other image formats in the bucket
        // are never listed or counted.
        if ((this.mediaType & 2) != 0) {
            bucketSelectionBuilder.append('(').append("media_type").append('=').append(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE).append(" AND ").append("mime_type").append("='").append("image/gif").append("')");
            contentUris.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            hasImage = true;
        }

        if ((this.mediaType & 4) != 0) {
            // " OR " is needed only when the image clause came first; with bit 4 alone the group
            // holds just the video test.
            if (hasImage) {
                bucketSelectionBuilder.append(" OR ");
            }

            bucketSelectionBuilder.append("media_type").append('=').append(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            contentUris.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }

        bucketSelectionBuilder.append(')');
        this.bucketSelection = bucketSelectionBuilder.toString();
        // The files URI covers images and videos together, which is why the selection has to
        // filter by media_type.
        this.contentUri = MediaUris.getContentUri();
        this.projection = MediaItem.PROJECTION;
        this.imageItemPath = ImageItem.ITEM_PATH;
        this.videoItemPath = VideoItem.ITEM_PATH;
        // Runs while changeWatcher is still null and with notify false. Because anchorKey is still
        // -2, this first call installs the CreateTimeDESC order.
        this.setState(bucketInfo == null ? null : bucketInfo.state, false);
        // The watcher observes only the typed URIs gathered above, one or two of them.
        this.changeWatcher = new ChangeWatcher(this, contentUris.toArray(new Uri[contentUris.size()]), services);
    }

    /**
     * Counts the bucket rows that sort strictly before the key under the current sortKey; that
     * count is the item's zero-based position. Example: under CreateTimeDESC with key "1000" and
     * rows taken at 1200, 1100 and 1000, two rows are newer, so the position is 2. Rows whose key
     * ties are not counted, so the position is the first of the tied rows. Returns -1 for a path
     * with an empty name, or when the query yields no row.
     */
    private int queryPositionByKey(ImageSource path, String key) {
        // A null path is allowed, so a lookup by key alone still runs.
        if (path != null && TextUtils.isEmpty(path.getName())) {
            return -1;
        } else {
            int position = -1;
            StringBuilder selectionBuilder = new StringBuilder(this.bucketSelection.length() + 32);
            selectionBuilder.append("((").append(this.bucketSelection).append(") AND (");
            String selection;
            String[] queryArgs = null;

            // DESC orders count rows with larger keys and ASC orders count smaller ones. Both the
            // bucket id and the key are bound as arguments, in the order their placeholders
            // appear.
            switch (this.sortKey) {
                case NameASC:
                    // Both sides are lowercased and compared with LOCALIZED collation, close to
                    // the primary name key that buildSortClause uses.
                    selectionBuilder.append("lower(").append("_display_name").append(") < lower(?) COLLATE LOCALIZED))");
                    queryArgs = new String[]{String.valueOf(bucketId), key};
                    break;
                case NameDESC:
                    selectionBuilder.append("lower(").append("_display_name").append(") > lower(?) COLLATE LOCALIZED))");
                    queryArgs = new String[]{String.valueOf(bucketId), key};
                    break;
                case AddedTimeDESC:
                    selectionBuilder.append("date_added").append(" > ?))");
                    queryArgs = new String[]{String.valueOf(bucketId), key};
                    break;
                case AddedTimeASC:
                    selectionBuilder.append("date_added").append(" < ?))");
                    queryArgs = new String[]{String.valueOf(bucketId), key};
                    break;
                case CreateTimeASC:
                    selectionBuilder.append("datetaken").append(" < ?))");
                    queryArgs = new String[]{String.valueOf(bucketId), key};
                    break;
                case CreateTimeDESC:
                    selectionBuilder.append("datetaken").append(" > ?))");
                    queryArgs = new String[]{String.valueOf(bucketId), key};
                    break;
            }

            selection = selectionBuilder.toString();
            Cursor cursor = null;

            try {
                cursor = this.resolver.query(this.contentUri, COUNT_PROJECTION, selection, queryArgs, this.sortOrder);
                if (cursor != null && cursor.moveToNext()) {
                    // The aggregate count is itself the position.
                    position = cursor.getInt(0);
                }
            } finally {
                CoreUtils.closeCursorQuietly(cursor);
            }

            return position;
        }
    }


    /**
     * Returns the provider's cursor as is; the caller must close it.
     */
    public static Cursor queryRowById(ContentResolver resolver, Uri target, String[] projection, int id) {
        return resolver.query(target, projection, "_id=?", new String[]{String.valueOf(id)}, null);
    }

    /**
     * Resolves the single destination folder from extras. On failure it stores a code in error and
     * returns null, which move reports through reportProgress. On success it writes the resolved
     * FotoDirInfo back into the KEY_DEST_DINFO array, so each item moved later reads the final
     * path.
     */
    private FotoDirInfo prepareMoveTarget(Bundle extras, ProgressCallback callback, int itemCount, ErrorCodeRef error) throws FileNotFoundException {
        FotoDirInfo resolvedTarget = null;
        FotoDirInfo[] targetArray = (FotoDirInfo[]) extras.getParcelableArray(MediaItem.KEY_DEST_DINFO);
        // An absent array gives code 110, an array whose length is not exactly 1 gives 130, and a
        // null entry gives 120.
        if (targetArray == null) {
            error.code = 110;
        } else if (targetArray.length != 1) {
            error.code = 130;
        } else {
            FotoDirInfo candidateDir = targetArray[0];
            if (candidateDir == null) {
                error.code = 120;
            } else {
                StorageDirManager storageDirManager = StorageDirManager.getInstance(this.services.getAppContext());
                // A rename moves the whole folder instead of its items. When canRenameFolder is
                // false, it falls back to a plain move into the folder named by "bndl.album.name".
                boolean renameFolder = extras.getBoolean(MediaItem.KEY_FILE_RENAME_DIR, false);
                if (renameFolder) {
                    // Write protection is checked only for a rename; a plain move relies on
                    // resolvePath below.
                    if (checkWriteProtected()) {
                        error.code = 500;
                        return resolvedTarget;
                    }

                    FotoDirInfo currentDirInfo = storageDirManager.getDirInfo(FotoDirType.FOTO_ROOT, null, null, this.folderPath, null, true);
                    // When the rename is refused, the target becomes the directory found from
                    // folderPath and the album name, and the items are moved one by one instead.
                    if (!canRenameFolder(currentDirInfo, itemCount)) {
                        String renamedPath = extras.getString(MediaItem.KEY_ALBUM_NAME);
                        candidateDir = storageDirManager.getDirInfo(FotoDirType.FOTO_ROOT, null, null, this.folderPath, renamedPath, true);
                        if (candidateDir == null) {
                            error.code = 140;
                            return resolvedTarget;
                        }

                        renameFolder = false;
                    }
                }

                // MOVE_FLAG_NO_TRANSFER of KEY_MOVE_FLAGS is cleared first and set again only after
                // renameDir returns a non-empty path. Callers can read it to tell whether the
                // folder itself was renamed.
                int existingFlags = extras.getInt(MediaItem.KEY_MOVE_FLAGS);
                extras.putInt(MediaItem.KEY_MOVE_FLAGS, CoreUtils.clearBits(existingFlags, MediaItem.MOVE_FLAG_NO_TRANSFER));
                if (renameFolder) {
                    // If renameDir returns empty, the original target is still returned and the
                    // flag stays cleared.
                    String updatedPath = storageDirManager.renameDir(this.folderPath, this.usesTreeAccess, new File(candidateDir.getPath()));
                    if (!TextUtils.isEmpty(updatedPath)) {
                        candidateDir = new FotoDirInfo(updatedPath, candidateDir);
                        targetArray[0] = candidateDir;
                        extras.putParcelableArray(MediaItem.KEY_DEST_DINFO, targetArray);
                        extras.putInt(MediaItem.KEY_MOVE_FLAGS, existingFlags | MediaItem.MOVE_FLAG_NO_TRANSFER);
                        if (this.changeWatcher != null) {
                            this.changeWatcher.markChanged();
                        }
                    }
                } else {
                    // Maps the target path for the current tree access mode; an empty result ends
                    // the move with code 300.
                    String pickedDir = storageDirManager.resolvePath(candidateDir == null ? null : candidateDir.getPath(), this.usesTreeAccess);
                    if (TextUtils.isEmpty(pickedDir)) {
                        error.code = 300;
                        return resolvedTarget;
                    }

                    // Wraps the resolved path around the caller's info and stores it back in
                    // extras.
                    candidateDir = new FotoDirInfo(pickedDir, candidateDir);
                    targetArray[0] = candidateDir;
                    extras.putParcelableArray(MediaItem.KEY_DEST_DINFO, targetArray);
                }

                resolvedTarget = candidateDir;
            }
        }

        return resolvedTarget;
    }

    /**
     * Runs under Database.LOCK, so the cache lookup and the creation of a new item happen as one
     * step for concurrent loaders. A cached item is refreshed from the cursor rather than
     * replaced, so existing holders of it see the new values. The cursor must already be on the
     * row.
     */
    private static CacheItem createItem(ImageSource path, Cursor cursor, Database database, AppServices services, boolean isImage, boolean treeAccess, int flags) {
        synchronized (Database.LOCK) {
            MediaItem item = (MediaItem) database.findCached(path);
            if (item == null) {
                if (isImage) {
                    item = new ImageItem(path, services, cursor, treeAccess, flags);
                } else {
                    item = new VideoItem(path, services, cursor, treeAccess, flags);
                }
            } else {
                item.reloadFromCursor(cursor);
            }
            return item;
        }
    }

    /**
     * Returns null when resources is null.
     */
    public static String getCameraFolderName(Resources resources) {
        return resources != null ? resources.getString(R.string.folder_camera) : null;
    }

    /**
     * resources is dereferenced only for the camera bucket id; any other id returns folderName
     * unchanged, even when resources is null.
     */
    public static String resolveFolderName(Resources resources, int bucketId, String folderName) {
        return bucketId == CameraFolder.CAMERA_ID ? resources.getString(R.string.folder_camera) : folderName;
    }

    /**
     * Every order ends with _id in the same direction, so rows with equal keys keep a fixed order
     * between queries. The offset-based pages of appendPage and queryRange depend on that. A null
     * type, CreateTimeDESC and any type not listed take the default branch.
     */
    static String buildSortClause(SortType composite) {
        SortType sortType = composite == null ? SortType.CreateTimeDESC : composite;
        StringBuilder sortOrderBuilder = new StringBuilder(92);
        switch (sortType) {
            case NameASC:
                // Name orders compare with LOCALIZED collation first, then case-insensitively,
                // then by _id.
                sortOrderBuilder.append("_display_name").append(" COLLATE LOCALIZED ASC, ").append("_display_name").append(" COLLATE NOCASE ASC, ").append("_id").append(" ASC");
                break;
            case NameDESC:
                sortOrderBuilder.append("_display_name").append(" COLLATE LOCALIZED DESC, ").append("_display_name").append(" COLLATE NOCASE DESC, ").append("_id").append(" DESC");
                break;
            case SizeASC:
                sortOrderBuilder.append("_size").append(" ASC, ").append("_id").append(" ASC");
                break;
            case SizeDESC:
                sortOrderBuilder.append("_size").append(" DESC, ").append("_id").append(" DESC");
                break;
            case AddedTimeDESC:
                sortOrderBuilder.append("date_added").append(" DESC, ").append("_id").append(" DESC");
                break;
            case AddedTimeASC:
                sortOrderBuilder.append("date_added").append(" ASC, ").append("_id").append(" ASC");
                break;
            case CreateTimeASC:
                sortOrderBuilder.append("datetaken").append(" ASC, ").append("_id").append(" ASC");
                break;
            default:
                sortOrderBuilder.append("datetaken").append(" DESC, ").append("_id").append(" DESC");
        }

        return sortOrderBuilder.toString();
    }

    /**
     * Returns true only when no row under path belongs to a bucket other than targetBucketId.
     * Example: path "/sdcard/Pics" with id 5 counts the distinct bucket ids of rows whose _data
     * starts with "/sdcard/Pics/" and whose bucket is not 5. A null resolver, empty path, null
     * cursor, missing row or any exception gives false.
     */
    static boolean hasNoOtherBuckets(ContentResolver resolver, String path, int targetBucketId) {
        Cursor cursor = null;
        if (resolver != null) {
            if (!TextUtils.isEmpty(path)) {
                try {
                    StringBuilder selection = (new StringBuilder(64)).append('(').append("_data").append(" like ? ) and ( ").append("bucket_id").append(" != ?").append(")");
                    cursor = resolver.query(MediaUris.getContentUri(), new String[]{"count( distinct(bucket_id))"}, selection.toString(), new String[]{path + "/%", String.valueOf(targetBucketId)}, null);
                    if (cursor == null) {
                        return false;
                    }

                    if (cursor.moveToNext() && !cursor.isNull(0)) {
                        return cursor.getInt(0) == 0;
                    }
                } catch (Exception e) {
                    return false;

                } finally {
                    CoreUtils.closeCursorQuietly(cursor);
                }

            }
        }

        return false;
    }

    /**
     * A rename needs PendingFileTransfer to agree with the item count and a non-null info that
     * does not match folderPath.
     */
    private boolean canRenameFolder(FotoDirInfo info, int count) {
        return PendingFileTransfer.hasFileCount(this.folderPath, null, count) && info != null && !info.matchesPath(this.folderPath);
    }

    /**
     * Loads items for ids that must be ascending Integers. It queries the range from the first id
     * to the last in _id order and walks the cursor and the list together, merge style. Result
     * slots line up with ids, and ids with no row stay null. Example: ids [3,7,9] with rows
     * 3,4,7,8,10 fill slots 0 and 1. Row 10 then passes the last id, the method returns, and slot
     * 2 stays null.
     */
    public static CacheItem[] loadItemsByIds(AppServices services, boolean loadImages, boolean treeAccess, int flags, ArrayList ids) {
        CacheItem[] result = new CacheItem[ids.size()];
        if (ids.isEmpty()) {
            return result;
        } else {
            // First and last elements are taken as the bounds, which holds only when the list is
            // sorted ascending.
            int minId = (Integer) ids.get(0);
            int maxId = (Integer) ids.get(ids.size() - 1);
            Uri queryUri = MediaUris.getContentUri();
            ImageSource itemParentPath = loadImages ? ImageItem.ITEM_PATH : VideoItem.ITEM_PATH;
            ContentResolver resolver = services.getContentResolver();
            Database database = services.getDatabase();
            Cursor cursor = resolver.query(queryUri, MediaItem.PROJECTION, "_id BETWEEN ? AND ?", new String[]{String.valueOf(minId), String.valueOf(maxId)}, "_id");
            if (cursor == null) {
                Log.w(LOG_TAG, "query fail" + queryUri);
                return result;
            } else {

                try {
                    int n = ids.size();
                    int i = 0;

                    while (i < n && cursor.moveToNext()) {
                        int rowId = cursor.getInt(MediaItem.INDEX_ID);
                        // A row below the next wanted id is skipped.
                        if ((Integer) ids.get(i) <= rowId) {
                            int j;
                            // Moves past ids that have no row; they can never match, since later
                            // rows only have larger ids.
                            for (j = i; (Integer) ids.get(j) < rowId; ++j) {
                                // Every remaining id is below the current row, so nothing else can
                                // match and the partly filled array is returned.
                                if (j + 1 >= n) {

                                    return result;

                                }
                            }

                            i = j;
                            // After a match, i moves past j. With duplicate ids such as [5,5],
                            // only the first slot is filled.
                            if ((Integer) ids.get(j) == rowId) {
                                ImageSource itemPath = itemParentPath.getChild(rowId);
                                result[j] = createItem(itemPath, cursor, database, services, loadImages, treeAccess, flags);
                                i = j + 1;
                            }
                        }
                    }

                } finally {
                    cursor.close();
                }

                return result;
            }
        }
    }

    /**
     * A null type is ignored, so sortKey can never go back to null. An unchanged key keeps the
     * current sortOrder, including one swapped in by getItems.
     */
    private void setSortOrder(SortType newOrder) {
        if (newOrder != null && !newOrder.equals(this.sortKey)) {
            this.sortOrder = buildSortClause(newOrder);
            this.sortKey = newOrder;
        }
    }

    /**
     * Appends up to batchSize items, starting at offset in the current order. Example: offset 500
     * and batch 200 send limit "500,200", which skips 500 rows and returns at most 200. If the
     * query fails, only a warning is logged and nothing is added.
     */
    private void appendPage(ArrayList collection, int offset, int batchSize) {
        Database database = this.services.getDatabase();
        Uri query = this.contentUri.buildUpon().appendQueryParameter("limit", offset + "," + batchSize).build();
        Cursor cursor = null;

        try {
            cursor = this.resolver.query(query, this.projection, this.bucketSelection, new String[]{String.valueOf(this.bucketId)}, this.sortOrder);
            if (cursor == null) {
                Log.w(LOG_TAG, "query fail: " + query);
                return;
            }

            while (cursor.moveToNext()) {
                int itemId = cursor.getInt(MediaItem.INDEX_ID);
                // The image media type selects the image item path and class; any other value
                // selects the video ones.
                boolean isImage = cursor.getInt(MediaItem.INDEX_MEDIA_TYPE) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                // Item paths are built from the row id under the image or the video parent path,
                // which is what createItem looks up in the cache.
                ImageSource itemPath = isImage ? this.imageItemPath.getChild(itemId) : this.videoItemPath.getChild(itemId);
                collection.add(createItem(itemPath, cursor, database, this.services, isImage, this.usesTreeAccess, this.accessStamp));
            }
        } finally {
            CoreUtils.closeCursorQuietly(cursor);
        }

    }

    /**
     * Gathers the _data column of the first expectedCount rows through DataPathCollector.
     */
    private List listDataPaths(int expectedCount) {
        return this.queryRange(0, expectedCount, new String[]{"_data"}, new DataPathCollector(this));
    }

    private boolean supportsExtraAction() {
        return false;
    }

    /**
     * The folder is queried again only when StorageDirManager.isValidVersion accepts the stored
     * stamp; the new version is stored afterwards. Otherwise the flag cached in the constructor is
     * returned. The call also refreshes usesTreeAccess.
     */
    private boolean checkWriteProtected() {
        if (StorageDirManager.isValidVersion(this.accessStamp)) {
            AccessResult accessResult = new AccessResult(false);
            this.writeProtected = StorageDirManager.getInstance(this.services.getAppContext()).isWriteProtected(this.folderPath, accessResult);
            this.usesTreeAccess = accessResult.value;
            this.accessStamp = StorageDirManager.getVersion();
        }

        return this.writeProtected;
    }

    /**
     * Deletes every provider row in the selection and always returns true, whatever the number of
     * rows removed.
     */
    private boolean deleteBucketRows() {
        this.resolver.delete(this.contentUri, this.bucketSelection, new String[]{String.valueOf(this.bucketId)});
        return true;
    }

    /**
     * Returns -1 when neither path nor id is given, or when start is Integer.MIN_VALUE and the
     * sort key is unset or lacks range support. Without an id, the key is taken from the cached
     * item according to the sort key; an order with no such key, as by size, takes the superclass
     * result. If the counted position fails hasPosition, the superclass result is used, or -1 for
     * a null path.
     */
    @Override
    public int getPosition(ImageSource path, String id, int start) {
        if (path == null && TextUtils.isEmpty(id)) {
            return -1;
        } else if (Integer.MIN_VALUE == start && (this.sortKey == null || !this.sortKey.supportsRange())) {
            return -1;
        } else {
            // The key string is chosen to match the column that queryPositionByKey compares for
            // the same sortKey.
            if (TextUtils.isEmpty(id)) {
                DataSource item = this.services.getDatabase().getItem(path);
                if (!(item instanceof MediaItem)) {
                    // When the item is not a MediaItem, the superclass receives the caller's
                    // original start.
                    return super.getPosition(path, id, start);
                }

                MediaItem mediaItem = (MediaItem) item;
                switch (this.sortKey) {
                    case NameASC:
                    case NameDESC:
                        id = mediaItem.getDisplayName();
                        break;
                    case AddedTimeDESC:
                    case AddedTimeASC:
                        id = Long.toString(mediaItem.dateAdded);
                        break;
                    case CreateTimeASC:
                    case CreateTimeDESC:
                        id = String.valueOf(mediaItem.getDateTaken());
                        break;
                    default:
                        return super.getPosition(path, id, start);
                }
            }

            // The incoming start is replaced by the counted position. Only its MIN_VALUE check
            // above used the value.
            start = this.queryPositionByKey(path, id);
            if (!this.hasPosition(path, start)) {
                start = path == null ? -1 : super.getPosition(path, id, start);
            }

            return start;
        }
    }

    @Override
    public ArrayList getItems(int offset, int totalLimit) {
        ArrayList result = new ArrayList(totalLimit);
        for (int i = offset, n = offset + totalLimit; i < n; i += 500) {
            int requested = Math.min(500, n - i);
            this.appendPage(result, i, requested);
        }

        return result;
    }

    @Override
    public ArrayList getItems(int offset, int requested, String newOrder) {
        String snapshotOrder = this.sortOrder;

        ArrayList items;
        try {
            this.sortOrder = newOrder;
            items = this.getItems(null, offset, requested);
        } finally {
            this.sortOrder = snapshotOrder;
        }

        return items;
    }

    @Override
    public ArrayList getItems(ArrayList out, int offset, int count) {
        if (out == null) {
            out = new ArrayList(count);
        }

        for (int i = offset, n = offset + count; i < n; i += 500) {
            int requested = Math.min(500, n - i);
            this.appendPage(out, i, requested);
        }

        return out;
    }

    @Override
    public List queryRange(int offset, int count, String[] paramProjection, GroupCallback consumer) {
        if (consumer != null && paramProjection != null && paramProjection.length > 0 && count > 0 && offset >= 0) {
            int total = this.getCount();

            int end = offset + count;
            if (end <= total) {
                total = end;
            }
            ArrayList result = new ArrayList(total - offset);

            int loaded;
            for (; offset < total; offset += loaded) {
                loaded = Math.min(500, total - offset);
                if (loaded <= 0) {
                    break;
                }

                Uri query = this.contentUri.buildUpon().appendQueryParameter("limit", offset + "," + loaded).build();
                Cursor cursor = null;

                try {
                    cursor = this.resolver.query(query, paramProjection, this.bucketSelection, new String[]{String.valueOf(this.bucketId)}, this.sortOrder);
                    int row = offset;

                    while (cursor != null && cursor.moveToNext()) {
                        consumer.onRow(result, row, cursor);
                        ++row;
                    }
                } finally {
                    CoreUtils.closeCursorQuietly(cursor);
                }
            }

            return result;
        } else {
            return new ArrayList();
        }
    }

    @Override
    public void setState(ListState state, boolean notify) {
        // A null state drops any held key and resets the position to 0. Listeners are notified
        // only when notify is set and a key (>= 0) was held. An exact state always takes the key
        // and notifies. A non-exact state acts only when its key differs, and then also applies
        // its sort type, defaulting to CreateTimeDESC.
        if (state == null) {
            // A value of -2 means this is the first call; in that case the default order is
            // installed instead of notifying.
            if (-2L != this.anchorKey) {
                if (this.anchorKey >= 0L) {
                    this.anchorKey = -1L;
                    if (notify) {
                        this.notifyChanges();
                        this.notifySourceChanged();
                    }
                } else {
                    this.anchorKey = -1L;
                }
            } else {
                this.anchorKey = -1L;
                this.setSortOrder(SortType.CreateTimeDESC);
            }

            this.listPosition = 0;
        } else {
            this.listPosition = state.position;
            if (state.exact) {
                if (-2L == this.anchorKey) {
                    this.setSortOrder(SortType.CreateTimeDESC);
                }
                this.anchorKey = state.key;
                if (notify) {
                    this.notifyChanges();
                    this.notifySourceChanged();
                }
            } else if (state.key != this.anchorKey) {
                this.anchorKey = state.key;
                this.setSortOrder(SortType.of(state.sortType, SortType.CreateTimeDESC));
                if (notify) {
                    this.notifyChanges();
                    this.notifySourceChanged();
                }
            }
        }

    }

    @Override
    public void setSortKey(SortType sortType, Boolean flag) {
        if (this.sortKey == null || !this.sortKey.equals(sortType)) {
            this.sorter = null;
            this.setSortOrder(sortType);
        }

    }

    @Override
    public boolean move(ContentValues values, Bundle bundle, CancelChecker cancelChecker, ProgressCallback progress) throws FileNotFoundException {
        // The count is read once; a null bundle or an empty folder reports code 100 and still
        // returns true.
        int itemCount = this.getCount();
        if (bundle != null && itemCount > 0) {
            int step = progressStep(progress, itemCount);
            ErrorCodeRef error = new ErrorCodeRef(0);
            FotoDirInfo target = prepareMoveTarget(bundle, progress, itemCount, error);
            if (target == null) {
                reportProgress(progress, 0, error.code);
                return false;
            } else {
                if (values == null) {
                    values = new ContentValues();
                } else {
                    values.clear();
                }

                // Source folder and album name are filled in only when the caller did not supply
                // them, so the item moves can read them.
                if (!bundle.containsKey("bndl.src.dir")) {
                    bundle.putString("bndl.src.dir", this.folderPath);
                }

                if (!bundle.containsKey(MediaItem.KEY_ALBUM_NAME)) {
                    bundle.putString(MediaItem.KEY_ALBUM_NAME, this.folderName);
                }

                int i = 0;

                // Each batch is read from offset 0 in _id order. i counts every item visited,
                // moved or not, so the loop ends after itemCount visits even when rows stay in the
                // bucket.
                while (i < itemCount && !cancelChecker.isCancelled()) {
                    ArrayList items = this.getItems(0, Math.min(500, itemCount - i), "_id ASC");
                    int size = items.size();
                    if (size <= 0) {
                        break;
                    }

                    int movedCount = 0;

                    for (int j = 0, k = size; j < k; ++j) {
                        CacheItem mediaItem = (CacheItem) items.get(j);
                        if (mediaItem != null) {
                            // A failed move is followed by a cancel check, which ends this batch;
                            // the outer loop condition then stops the whole move.
                            if (mediaItem.move(values, bundle, cancelChecker, progress)) {
                                ++movedCount;
                            } else if (cancelChecker.isCancelled()) {
                                break;
                            }
                        }

                        ++i;
                        // A progress event goes out every step items, or after every item when
                        // step is 1.
                        if (progress != null && (1 == step || i % step == 0)) {
                            progress.postEvent(0, i, movedCount);
                        }
                    }
                }

                bundle.getInt(MediaItem.KEY_MOVE_FLAGS);
                // Marking the watcher changed makes the next getVersion call drop the cached count
                // and grouper.
                if (this.changeWatcher != null) {
                    this.changeWatcher.markChanged();
                }

                reportProgress(progress, i, 0);
                return true;
            }
        } else {
            reportProgress(progress, 0, 100);
            return true;
        }
    }

    // Bit 0 is set only while the folder is not write protected; delete() checks it
    @Override
    public int getSupportedOperations() {
        return !this.checkWriteProtected() ? 1836037 : 1836036;
    }

    @Override
    public boolean hasCapability(int capability) {
        boolean supported;
        switch (capability) {
            // Capability 4 re-checks write protection on every call, while 3 returns the stored
            // tree access flag without refreshing it. Unlisted values fall through to the
            // superclass.
            case 2:
                supported = false;
                break;
            case 3:
                supported = this.usesTreeAccess;
                break;
            case 4:
                supported = this.checkWriteProtected();
                break;
            case 11:
                supported = true;
                break;
            case 17:
                supported = this.supportsExtraAction();
                break;
            default:
                supported = super.hasCapability(capability);
        }

        return supported;
    }

    @Override
    public int getMediaType() {
        return this.mediaType;
    }

    @Override
    public Uri getContentUri() {
        Uri baseUri;
        // Only the exact values 2 and 4 select a typed URI; the combined value 6 keeps the files
        // URI. Example: bucket 123 with value 2 gives the images URI with "?bucket_id=123".
        switch (this.mediaType) {
            case 2:
                baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case 4:
                baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                baseUri = this.contentUri;
        }

        return baseUri.buildUpon().appendQueryParameter("bucket_id", String.valueOf(this.bucketId)).build();
    }

    @Override
    public int getCount() {
        // A null cursor returns 0 without caching, so the next call queries again. A cursor with
        // no row leaves the cache at NO_VALUE and returns -1.
        if (this.cachedCount == NO_VALUE) {
            Cursor cursor = this.resolver.query(this.contentUri, COUNT_PROJECTION, this.bucketSelection, new String[]{String.valueOf(this.bucketId)}, (String) null);
            if (cursor == null) {
                Log.w(LOG_TAG, "query fail");
                return 0;
            }

            try {
                if (cursor.moveToNext()) {
                    this.cachedCount = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }

        return this.cachedCount;
    }

    @Override
    public QueryArgs getExtras() {
        QueryArgs queryArgs = new QueryArgs();
        // Only positive keys go out under 11, so 0, -1 and -2 are left out; the position always
        // goes under 12.
        if (this.anchorKey > 0L) {
            queryArgs.put(11, Long.valueOf(this.anchorKey));
        }

        queryArgs.put(12, Integer.valueOf(this.listPosition));
        return queryArgs;
    }

    @Override
    public long getVersion() {
        // The version advances only when the watcher reports a change. dataVersion stays the same
        // between changes, so callers can compare it to decide whether to reload.
        if (this.changeWatcher != null && this.changeWatcher.hasChanged()) {
            this.dataVersion = nextVersionNumber();
            this.cachedCount = NO_VALUE;
            this.sorter = null;
        }

        return this.dataVersion;
    }

    @Override
    public void delete() {
        boolean deletePerFile = false;
        // Runs only when bit 0 of the format code is set, i.e. the folder is not write protected.
        // With tree access, a writable folder has its rows and then the folder deleted. A
        // non-empty unwritable folder is deleted file by file, and an empty one is left alone.
        // Without tree access, a non-empty folder is deleted file by file when AppConfig.deleteFolderPerFile
        // is set; otherwise only the rows are removed.
        if ((this.getSupportedOperations() & 1) != 0) {
            int count = this.getCount();
            StorageDirManager storageDirManager = StorageDirManager.getInstance(this.services.getAppContext());
            if (storageDirManager.isTreeAvailable(this.usesTreeAccess)) {
                if (storageDirManager.isRemovableDir(this.folderPath, count)) {
                    if (this.deleteBucketRows()) {
                        storageDirManager.deleteDirPath(this.folderPath, this.usesTreeAccess);
                    }
                } else if (count > 0) {
                    deletePerFile = true;
                }
            } else if (AppConfig.deleteFolderPerFile && count > 0) {
                deletePerFile = true;
            } else {
                this.deleteBucketRows();
            }

            if (deletePerFile) {
                // Paths must be collected before the rows are deleted, because listDataPaths
                // queries the same bucket rows. deleteBucketRows always returns true, so only a
                // null path list stops the file deletion.
                List paths = this.listDataPaths(count);
                if (paths != null && this.deleteBucketRows()) {
                    storageDirManager.deleteFiles(paths, this.folderPath, this.usesTreeAccess);
                }
            }
        }

    }

    @Override
    public String getPath() {
        return this.folderPath;
    }

    @Override
    public long getBucketId() {
        return this.bucketId;
    }

    @Override
    public String getName() {
        String displayName = null;

        try {
            // folderName is filled lazily from the path, using the same directory-or-parent rule
            // as the constructor.
            if (TextUtils.isEmpty(this.folderName) && !TextUtils.isEmpty(this.folderPath)) {
                File pathFile = new File(this.folderPath);
                if (!pathFile.isDirectory()) {
                    pathFile = pathFile.getParentFile();
                    if (pathFile == null) {
                        pathFile = new File("/");
                    }
                }

                this.folderName = pathFile.getName();
            }

            // Any exception from the lookup is swallowed, and null or empty names become "".
            displayName = resolveFolderName(this.services.getResources(), this.bucketId, this.folderName);
        } catch (Exception ignored) {}

        return TextUtils.isEmpty(displayName) ? "" : displayName;
    }

    @Override
    public void notifyChanges() {
        if (this.changeWatcher != null) {
            this.changeWatcher.markChanged();
        }

    }

    @Override
    public long getZeroSize() {
        return 0L;
    }

    @Override
    public boolean isBrowsable() {
        return true;
    }

    @Override
    public boolean isCameraFolder() {
        return this.bucketId == CameraFolder.CAMERA_ID;
    }

    @Override
    public SortType getSortKey() {
        return this.sortKey;
    }

    @Override
    public Sorter getGrouper() {
        Sorter grouper;
        if (this.sorter != null) {
            grouper = this.sorter;
        } else {
            // A null sortKey builds a descending DateGrouper on datetaken. The name and added-time
            // branches call sortKey directly, which is fine because a null key never reaches them.
            switch (this.sortKey == null ? SortType.CreateTimeDESC : this.sortKey) {
                case NameASC:
                case NameDESC:
                    this.sorter = new NameGrouper(this.sortKey.isAscending());
                    this.sorter.setProjection(new String[]{"_display_name"});
                    this.sorter.setContext(this.services.getAppContext());
                    break;
                case SizeASC:
                case SizeDESC:
                    this.sorter = new SizeGrouper(this.sortKey != null ? this.sortKey.isAscending() : false);
                    this.sorter.setContext(this.services.getAppContext());
                    break;
                case AddedTimeDESC:
                case AddedTimeASC:
                    this.sorter = new DateGrouper(this.sortKey.isAscending());
                    this.sorter.setProjection(new String[]{"date_added"});
                    ((DateGrouper) this.sorter).setUnit(TimeUnit.SECONDS);
                    break;
                default:
                    this.sorter = new DateGrouper(this.sortKey == null ? false : this.sortKey.isAscending());
                    this.sorter.setProjection(new String[]{"datetaken"});
            }

            grouper = this.sorter;
        }

        return grouper;
    }
}
