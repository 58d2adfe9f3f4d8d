/*
 * Wraps one MediaStore image row: the constructor reads the row, loadFromCursor tracks whether a
 * later read changed it, and the record methods hand the writing to RowValues with the image media
 * type. Thumbnails come from LocalThumbRequest in image mode.
 */
package daydream.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import daydream.core.cache.AppServices;
import daydream.core.task.LoadTask;

/**
 * One image row of MediaStore; the app lists GIF images only.
 */
public class ImageItem extends MediaItem {
    public static final ImageSource ITEM_PATH = ImageSource.fromString("/local/image/item");

    private final AppServices services;
    public boolean isGif;
    private int rotation;

    public ImageItem(ImageSource path, AppServices services, Cursor cursor, boolean treeAccess, int flags) {
        // The object starts at a new version number, and the row is read only after services is
        // set.
        super(path, treeAccess, flags, nextVersionNumber());
        this.services = services;
        loadFromCursor(cursor);
    }

    @Override
    protected boolean loadFromCursor(Cursor cursor) {
        boolean changed = RowValues.load(this, cursor);
        int orientation = cursor.getInt(INDEX_ORIENTATION);
        // rotation starts at 0, so a first row with orientation 90 already reports a change.
        changed |= orientation != rotation;
        rotation = orientation;
        // Compared without case, so "IMAGE/GIF" also counts.
        isGif = "image/gif".equalsIgnoreCase(mimeType);
        return changed;
    }

    @Override
    protected ContentValues buildContentValues(boolean update, ContentValues cv, String fullPath, String dispName, Bundle param, boolean replace) {
        return RowValues.build(this, update, cv, fullPath, dispName, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
    }

    @Override
    protected ImageSource insertRecord(long id, ContentValues cv, String fullPath, String dispName, Bundle param, boolean replace) {
        // Builds the values with update false, then inserts them into the external images table
        // under ITEM_PATH.
        return RowValues.insert(this, ITEM_PATH, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                buildContentValues(false, cv, fullPath, dispName, param, replace));
    }

    @Override
    protected ImageSource saveRecord(ContentValues cv, String fullPath, String dispName, Bundle param) {
        // Builds the same values with update true and replace false, and writes them to this
        // item's own content URI.
        return RowValues.update(this, ITEM_PATH, getContentUri(),
                buildContentValues(true, cv, fullPath, dispName, param, false));
    }

    @Override
    protected AppServices getSession() {
        return services;
    }

    @Override
    public LoadTask requestImage(int type) {
        // video is false, so the file is decoded as an image; dateModified is passed as the stamp.
        return new LocalThumbRequest(services, getSource(), dateModified, type, filePath, false);
    }

    @Override
    public int getMediaType() {
        return 2;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public int getSupportedOperations() {
        return 1;
    }
}
