/*
 * Fills a MediaItem from a MediaStore video row and writes moved or copied files back to the Video
 * table. Shared columns go through RowValues, and this class adds the duration. The duration is
 * read with the row, compared for change detection, written only on insert and shown as detail key
 * 9. Thumbnails come from a LocalThumbRequest keyed by dateModified.
 */
package daydream.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import daydream.core.cache.AppServices;
import daydream.core.task.LoadTask;

/**
 * One video row of MediaStore, with its duration in milliseconds.
 */
public class VideoItem extends MediaItem {
    /**
     * Parent path whose children are named by video row id.
     */
    public static final ImageSource ITEM_PATH = ImageSource.fromString("/local/video/item");

    private final AppServices services;
    public long duration;

    public VideoItem(ImageSource path, AppServices services, Cursor cursor, boolean treeAccess, int flags) {
        super(path, treeAccess, flags, nextVersionNumber());
        this.services = services;
        // Fields are filled from the cursor at once, so the cursor must already point at a row.
        loadFromCursor(cursor);
    }

    @Override
    protected boolean loadFromCursor(Cursor cursor) {
        boolean changed = RowValues.load(this, cursor);
        long newDuration = cursor.getLong(INDEX_DURATION);
        // Compared before assignment, so a change in duration alone still reports true.
        changed |= newDuration != duration;
        duration = newDuration;
        return changed;
    }

    @Override
    protected ContentValues buildContentValues(boolean update, ContentValues cv, String fullPath, String dispName, Bundle param, boolean replace) {
        ContentValues values = RowValues.build(this, update, cv, fullPath, dispName, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        if (!update) {
            // A move's update leaves the duration untouched; only a new row copies it.
            values.put("duration", duration);
        }
        return values;
    }

    @Override
    protected ImageSource insertRecord(long id, ContentValues cv, String fullPath, String dispName, Bundle param, boolean replace) {
        return RowValues.insert(this, ITEM_PATH, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                buildContentValues(false, cv, fullPath, dispName, param, replace));
    }

    @Override
    protected ImageSource saveRecord(ContentValues cv, String fullPath, String dispName, Bundle param) {
        return RowValues.update(this, ITEM_PATH, getContentUri(),
                buildContentValues(true, cv, fullPath, dispName, param, false));
    }

    @Override
    protected AppServices getSession() {
        return services;
    }

    @Override
    public LoadTask requestImage(int type) {
        return new LocalThumbRequest(services, getSource(), dateModified, type, filePath, true);
    }

    @Override
    public int getMediaType() {
        // 4 is the bit MediaUris uses for videos.
        return 4;
    }

    @Override
    public int getSupportedOperations() {
        return 1;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        details.addDetail(9, Long.valueOf(duration));
        return details;
    }
}
