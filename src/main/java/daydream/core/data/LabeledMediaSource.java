/*
 * Keeps an ordered folder list for one media type mask and refreshes it in the background. reload
 * asks the ChangeWatcher whether the content moved, bumps the version, cancels any older scan and
 * submits a FolderScan. onComplete hands the result to the main thread, where only the latest
 * uncancelled scan may replace folders before the source and the listener are told. Readers see
 * the old list until then, and all of it runs under this object's lock.
 */
package daydream.core.data;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import daydream.core.cache.AppServices;
import daydream.core.cache.CacheListener;
import daydream.core.task.CancelChecker;
import daydream.core.task.LoadHandle;
import daydream.core.task.LoadListener;
import daydream.core.task.LoadTask;
import daydream.core.util.CoreUtils;

/**
 * The list of folders that hold media of the given types, such as "/local/video-light": one label
 * and bucket id per folder, the folder with the newest item first. The folders are scanned on the
 * task executor when reload finds the content changed; the listener hears the scan start and, on
 * the main thread, its finish.
 */
public class LabeledMediaSource extends AbstractMediaSource implements LoadListener {
    private final AppServices services;
    private final int mediaType;
    private final ChangeWatcher watcher;
    private final Handler mainHandler;
    private CacheListener listener;
    /**
     * The only scan whose result onComplete accepts; it is cleared once that result is applied.
     */
    private LoadHandle pendingLoad;
    /**
     * Starts empty, so getCount is 0 until the first scan finishes.
     */
    private Folders folders = new Folders();

    public LabeledMediaSource(ImageSource path, AppServices services, int mediaType) {
        super(path, nextVersionNumber());
        this.services = services;
        this.mediaType = mediaType;
        this.mainHandler = new Handler(services.getMainLooper());
        // Mask bit 2 selects the images table for change watching; any mask without that bit
        // watches the video table.
        this.watcher = new ChangeWatcher(this, (mediaType & 2) != 0
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, services);
    }

    /**
     * A null listener detaches the current one.
     */
    public synchronized void setListener(CacheListener cacheListener) {
        listener = cacheListener;
    }

    /**
     * Starts a scan when the content changed since the last one; the version moves once, as the
     * scan starts. Returns the data version.
     */
    @Override
    public long reload() {
        CacheListener current;
        synchronized (this) {
            if (!watcher.hasChanged()) {
                return dataVersion;
            }
            if (pendingLoad != null) {
                // An older scan still running is cancelled, and its completion then fails the
                // pendingLoad check as well.
                pendingLoad.cancel();
            }
            // The version moves before the scan ends, so a caller comparing versions, such as
            // LoadRequest, sees a change at once.
            dataVersion = nextVersionNumber();
            pendingLoad = services.getTaskExecutor().submit(new FolderScan(services.getContentResolver(), services.getResources(), mediaType), this);
            // The listener is read under the lock but called only after the lock is released.
            current = listener;
        }
        if (current != null) {
            current.onLoadingStarted(0, dataVersion);
        }
        return dataVersion;
    }

    @Override
    public void onComplete(final LoadHandle handle) {
        // Read on the thread that reports completion; only the apply step is posted to the main
        // thread.
        final Folders result = (Folders) handle.get();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CacheListener current;
                synchronized (LabeledMediaSource.this) {
                    // A handle that a later reload replaced, or that was cancelled, is dropped
                    // without touching folders or telling anyone.
                    if (handle != pendingLoad || handle.isCancelled()) {
                        return;
                    }
                    pendingLoad = null;
                    // A null result leaves the previous folders in place but still notifies.
                    if (result != null) {
                        folders = result;
                    }
                    current = listener;
                }
                notifySourceChanged();
                if (current != null) {
                    current.onLoadingFinished(0, false, dataVersion);
                }
            }
        });
    }

    @Override
    public synchronized long getVersion() {
        return dataVersion;
    }

    @Override
    public synchronized int getCount() {
        return folders.labels.size();
    }

    @Override
    public String getName() {
        return null;
    }

    public synchronized String getLabel(int index) {
        // An index outside 0 to getCount()-1 throws IndexOutOfBoundsException.
        return folders.labels.get(index);
    }

    /**
     * The bucket id of the folder at index.
     */
    public synchronized long getItemId(int index) {
        return folders.bucketIds.get(index);
    }

    /**
     * The index of the folder whose bucket id is id, or -1.
     */
    @Override
    public synchronized int getPosition(ImageSource path, String id, int start) {
        // path and start play no part here; id is matched against each bucket id's decimal text,
        // so "-5" finds bucket -5 and a null id finds nothing.
        for (int i = 0, n = folders.bucketIds.size(); i < n; i++) {
            if (String.valueOf(folders.bucketIds.get(i)).equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Parallel lists: index i in labels and in bucketIds describes the same folder.
     */
    static class Folders {
        final ArrayList<String> labels = new ArrayList<>();
        final ArrayList<Long> bucketIds = new ArrayList<>();
    }

    /**
     * Reads the bucket of every item of the types, newest first, and keeps each bucket once.
     */
    static class FolderScan implements LoadTask {
        private final ContentResolver resolver;
        private final Resources resources;
        private final int mediaType;

        FolderScan(ContentResolver resolver, Resources resources, int mediaType) {
            this.resolver = resolver;
            this.resources = resources;
            this.mediaType = mediaType;
        }

        @Override
        public Object execute(CancelChecker checker) {
            StringBuilder where = MediaUris.appendMediaTypeFilter(new StringBuilder(32), mediaType);
            // Insertion order is kept, so with rows newest first each folder sits where its newest
            // item falls: rows A, B, A give A then B.
            LinkedHashMap<Integer, String> buckets = new LinkedHashMap<>();
            Cursor cursor = null;
            try {
                cursor = resolver.query(MediaUris.getContentUri(), new String[]{"bucket_id", "bucket_display_name"},
                        where.toString(), null, "datetaken DESC, _id DESC");
                // Cancellation stops reading at once; what was read so far still becomes the
                // result.
                while (cursor != null && cursor.moveToNext() && !checker.isCancelled()) {
                    int bucketId = cursor.getInt(0);
                    if (!buckets.containsKey(bucketId)) {
                        buckets.put(bucketId, cursor.getString(1));
                    }
                }
            } finally {
                // Closed even when the query or a read throws.
                CoreUtils.closeCursorQuietly(cursor);
            }
            Folders result = new Folders();
            for (Map.Entry<Integer, String> bucket : buckets.entrySet()) {
                result.labels.add(FotoDirData.resolveFolderName(resources, bucket.getKey(), bucket.getValue()));
                result.bucketIds.add((long) bucket.getKey());
            }
            return result;
        }
    }
}
