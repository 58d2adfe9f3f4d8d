/*
 * Base class for media items. Subclasses supply the decode task and the MIME type, and override
 * the detail getters, whose defaults describe an item with no rotation, one page, and no location,
 * date, bucket, name or size. The class holds the static thumbnail size rule and the shared buffer
 * pool that thumbnail decodes read into.
 */
package daydream.core.data;

import android.net.Uri;

import java.io.FileNotFoundException;

import daydream.core.task.LoadTask;

/**
 * One media item: an image or a video. It gives the task that decodes its thumbnail, its details
 * and its file facts; MediaItem adds the file operations.
 */
public abstract class CacheItem extends DataSource {
    /**
     * The grid's square, cropped thumbnail; type 1 is the larger one fitted into a square.
     */
    public static final int TYPE_THUMBNAIL = 2;

    /**
     * Edge length of TYPE_THUMBNAIL squares; every other type uses FIT_TARGET_SIZE.
     */
    private static final int THUMBNAIL_TARGET_SIZE = 200;
    private static final int FIT_TARGET_SIZE = 640;
    /**
     * Up to four 200 KiB buffers, shared by every item.
     */
    private static final BufferPool BUFFER_POOL = new BufferPool(4, 200 * 1024);

    public CacheItem(ImageSource path, long version) {
        super(path, version);
    }

    /**
     * The pixel size of a thumbnail type's square.
     */
    public static int getTargetSize(int type) {
        // Example: type 2 gives 200; type 1, or any other type, gives 640.
        return type == TYPE_THUMBNAIL ? THUMBNAIL_TARGET_SIZE : FIT_TARGET_SIZE;
    }

    /**
     * The byte buffers that thumbnail loads read the disk cache into.
     */
    public static BufferPool pool() {
        return BUFFER_POOL;
    }

    /**
     * Changes whenever the item is reloaded, so a drawable can tell a changed item from the one it
     * shows.
     */
    public long getId() {
        return dataVersion;
    }

    /**
     * The task that decodes the thumbnail of the given type.
     */
    public abstract LoadTask requestImage(int type);

    public abstract String getMimeType();

    public int getRotation() {
        return 0;
    }

    public int getPageCount() {
        return 1;
    }

    public int getFlags() {
        return 0;
    }

    public void fillLocation(double[] latLong) {
        // 0,0 is the missing-location value that AppInitializer.isValidLocation rejects.
        latLong[0] = 0d;
        latLong[1] = 0d;
    }

    public Uri getPreviewUri(int type) throws FileNotFoundException {
        return null;
    }

    public long getDateTaken() {
        return 0;
    }

    public long getBucketId() {
        return 0;
    }

    public String getDisplayName() {
        return null;
    }

    public long getFileSize() {
        return 0;
    }
}
