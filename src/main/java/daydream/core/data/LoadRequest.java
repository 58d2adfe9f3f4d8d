/*
 * Looks up the path in Database and refreshes what it finds, comparing the data version before and
 * after to fill a LoadResult. Both flags stay false when nothing was found or the task was
 * cancelled first.
 */
package daydream.core.data;

import android.content.Context;
import android.database.Cursor;

import daydream.core.task.CancelChecker;
import daydream.core.task.LoadResult;
import daydream.core.task.LoadTask;
import daydream.core.util.CoreUtils;

/**
 * Loads the media object named by a load key (its path), or refreshes the live one: a set reloads,
 * an item reads its row again. The result tells whether it loaded and whether its version moved.
 */
public class LoadRequest implements LoadTask {
    private final Context context;
    private final Object key;

    public LoadRequest(Context context, Object key) {
        this.context = context;
        this.key = key;
    }

    @Override
    public Object execute(CancelChecker checker) {
        LoadResult result = new LoadResult();
        // key must be an ImageSource; any other type throws ClassCastException.
        DataSource source = Database.getInstance(context).getItem((ImageSource) key);
        if (source == null || checker.isCancelled()) {
            return result;
        }
        // Taken before the refresh so the change test has something to compare against.
        long before = source.dataVersion;
        if (source instanceof AbstractMediaSource) {
            result.loaded = true;
            result.changed = ((AbstractMediaSource) source).reload() != before;
        } else if (source instanceof MediaItem) {
            MediaItem item = (MediaItem) source;
            // mediaId is narrowed to int for the lookup by row id.
            Cursor cursor = FotoDirData.queryRowById(context.getContentResolver(), MediaUris.getContentUri(), MediaItem.PROJECTION, (int) item.mediaId);
            try {
                // A missing row leaves loaded false, and the item stays as it was.
                if (cursor != null && cursor.moveToNext()) {
                    item.reloadFromCursor(cursor);
                    result.loaded = true;
                    result.changed = item.dataVersion != before;
                }
            } finally {
                CoreUtils.closeCursorQuietly(cursor);
            }
        } else {
            // Any other kind counts as loaded but never as changed.
            result.loaded = true;
        }
        return result;
    }
}
