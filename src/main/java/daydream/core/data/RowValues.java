/*
 * Holds the MediaStore row handling that ImageItem and VideoItem share. load copies a cursor row
 * into a MediaItem's fields and reports whether the row differs. build turns a file's current
 * path, size and time into ContentValues. insert and update write those values and turn the row id
 * into a child path of the given ImageSource.
 */
package daydream.core.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

import daydream.core.util.CoreUtils;

/**
 * The columns ImageItem and VideoItem share: reading them from a MediaItem.PROJECTION row, and
 * writing a moved file's row.
 */
final class RowValues {
    private RowValues() {
    }

    /**
     * Reads the shared columns into the item; true when any of them changed.
     */
    static boolean load(MediaItem item, Cursor cursor) {
        boolean changed = false;
        long id = cursor.getLong(MediaItem.INDEX_ID);
        String name = cursor.getString(MediaItem.INDEX_DISPLAY_NAME);
        String mime = cursor.getString(MediaItem.INDEX_MIME_TYPE);
        String path = cursor.getString(MediaItem.INDEX_DATA);
        long taken = cursor.getLong(MediaItem.INDEX_DATE_TAKEN);
        long modified = cursor.getLong(MediaItem.INDEX_DATE_MODIFIED);
        long size = cursor.getLong(MediaItem.INDEX_SIZE);
        int bucket = cursor.getInt(MediaItem.INDEX_BUCKET_ID);
        int width = cursor.getInt(MediaItem.INDEX_WIDTH);
        int height = cursor.getInt(MediaItem.INDEX_HEIGHT);
        // Compared before the fields are overwritten, while the old values are still there; date
        // added and location are not compared, so a change in them alone returns false.
        changed |= id != item.mediaId || taken != item.dateTaken || modified != item.dateModified
                || size != item.fileSize || bucket != item.bucketId || width != item.width
                || height != item.height || !CoreUtils.objectsEqual(name, item.displayName)
                || !CoreUtils.objectsEqual(mime, item.mimeType) || !CoreUtils.objectsEqual(path, item.filePath);
        item.mediaId = id;
        item.displayName = name;
        item.mimeType = mime;
        item.filePath = path;
        item.dateTaken = taken;
        item.dateModified = modified;
        item.dateAdded = cursor.getLong(MediaItem.INDEX_DATE_ADDED);
        // The timestamp always follows date modified, not date taken.
        item.timestamp = modified;
        item.fileSize = size;
        item.bucketId = bucket;
        item.width = width;
        item.height = height;
        item.latitude = cursor.getDouble(MediaItem.INDEX_LATITUDE);
        item.longitude = cursor.getDouble(MediaItem.INDEX_LONGITUDE);
        return changed;
    }

    /**
     * The values of the row for the file now at fullPath. An update writes what a move changes;
     * an insert writes the whole row.
     */
    static ContentValues build(MediaItem item, boolean update, ContentValues cv, String fullPath, String dispName, int mediaType) {
        ContentValues values = cv == null ? new ContentValues() : cv;
        // A reused ContentValues is cleared first, so keys from an earlier call never reach this
        // row.
        values.clear();
        File file = new File(fullPath);
        String name = dispName != null ? dispName : file.getName();
        int dot = name.lastIndexOf('.');
        values.put("_data", fullPath);
        values.put("_display_name", name);
        // The title drops the last extension only when the dot comes after the first character:
        // "clip.mp4" gives "clip", "a.b.gif" gives "a.b", and ".nomedia" stays whole.
        values.put("title", dot > 0 ? name.substring(0, dot) : name);
        // Size and date modified come from the file on disk, not from the item, so the file must
        // already be at fullPath; a missing file gives 0 for both. lastModified is in milliseconds
        // and is divided down to seconds.
        values.put("_size", file.length());
        values.put("date_modified", file.lastModified() / 1000);
        // Only an insert writes type, MIME, date taken, date added, width and height, copied from
        // the item; an update leaves those columns of the row as they are.
        if (!update) {
            values.put("media_type", mediaType);
            values.put("mime_type", item.mimeType);
            values.put("datetaken", item.dateTaken);
            values.put("date_added", System.currentTimeMillis() / 1000);
            values.put("width", item.width);
            values.put("height", item.height);
        }
        return values;
    }

    /**
     * Inserts the row and returns the item path of the new row, or null when nothing was added.
     */
    static ImageSource insert(MediaItem item, ImageSource factory, Uri table, ContentValues values) {
        ContentResolver resolver = item.getSession().getContentResolver();
        Uri uri = resolver.insert(table, values);
        // The last path segment of the returned row URI is the new row id, which becomes the child
        // path.
        return uri == null ? null : factory.getChild(uri.getLastPathSegment());
    }

    /**
     * Updates the item's own row and returns its path, or null when no row was changed.
     */
    static ImageSource update(MediaItem item, ImageSource factory, Uri row, ContentValues values) {
        ContentResolver resolver = item.getSession().getContentResolver();
        // The child path reuses the item's own mediaId, because an update keeps the row id.
        return resolver.update(row, values, null, null) > 0 ? factory.getChild(item.mediaId) : null;
    }
}
