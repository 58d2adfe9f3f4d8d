/*
 * Resolves a path to its media object. getItem returns the object already bound to the path, or,
 * under a global lock, splits the path into segments and builds the matching source or item. A
 * single row is read from the content provider by id, and its cursor is closed right after. The
 * instance lives on the application's AppServices and is reached through getInstance.
 */
package daydream.core.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import daydream.core.cache.AppServices;
import daydream.core.util.CoreUtils;

/**
 * Maps paths to their live media objects, making each on first use and keeping it while it is in
 * use. Paths:
 * <ul>
 * <li>/local/video-light: the folders that hold videos (LabeledMediaSource)</li>
 * <li>/local/image/&lt;bucketId&gt;, /local/video/&lt;bucketId&gt;: the GIFs or the videos of
 * one bucket (FotoDirData)</li>
 * <li>/local/image/all-item/&lt;n&gt;, /local/video/all-item/&lt;n&gt;: all GIFs or all videos
 * (MediaStoreAllSource)</li>
 * <li>/local/image/item/&lt;id&gt;, /local/video/item/&lt;id&gt;: one row (ImageItem,
 * VideoItem)</li>
 * <li>/uri/&lt;uri&gt;/&lt;mime type&gt;: the content at a URI (UriItem)</li>
 * </ul>
 */
public class Database {
    /**
     * Held while an item is looked up and made, so one path never gets two objects.
     */
    public static final Object LOCK = new Object();

    private static final String LOCAL_IMAGE = "image";
    private static final String LOCAL_VIDEO = "video";

    private final AppServices services;

    public Database(AppServices services) {
        this.services = services;
    }

    public static Database getInstance(Context context) {
        // The application context must be the AppServices; otherwise the cast throws
        // ClassCastException.
        return ((AppServices) context.getApplicationContext()).getDatabase();
    }

    /**
     * Ready to use once made; kept for the application's start sequence.
     */
    public void open() {
    }

    public DataSource findCached(ImageSource path) {
        // Never creates anything; gives null when no object is bound to the path.
        return path.getObject();
    }

    /**
     * The live object for path, made when there is none. Null for a path no source knows, or a row
     * that no longer exists.
     */
    public DataSource getItem(ImageSource path) {
        // A new object binds itself to the path in the DataSource constructor, so holding the lock
        // across the check and create keeps a second caller from making another.
        synchronized (LOCK) {
            DataSource object = path.getObject();
            return object != null ? object : create(path);
        }
    }

    public AbstractMediaSource getMediaSource(String path) {
        return getMediaSource(ImageSource.fromString(path));
    }

    public AbstractMediaSource getMediaSource(ImageSource path) {
        DataSource object = getItem(path);
        // A path that resolves to an item rather than a set gives null.
        return object instanceof AbstractMediaSource ? (AbstractMediaSource) object : null;
    }

    /**
     * The path of the content at uri, shown as the given MIME type.
     */
    public ImageSource getSource(String uri, String mimeType) {
        // Both parts are URI-encoded so that slashes inside them do not become extra segments;
        // create decodes them again.
        return ImageSource.fromString("/uri").getChild(Uri.encode(uri)).getChild(Uri.encode(mimeType));
    }

    private DataSource create(ImageSource path) {
        String[] segments = path.split();
        // A /uri path always has three segments: "uri", the encoded URI and the encoded MIME type.
        if (segments.length == 3 && "uri".equals(segments[0])) {
            return new UriItem(path, services, Uri.parse(Uri.decode(segments[1])), Uri.decode(segments[2]));
        }
        // Every other path must start with "local"; other roots give null.
        if (segments.length < 2 || !"local".equals(segments[0])) {
            return null;
        }
        if (segments.length == 2 && "video-light".equals(segments[1])) {
            return new LabeledMediaSource(path, services, 4);
        }
        boolean isImage = LOCAL_IMAGE.equals(segments[1]);
        if (!isImage && !LOCAL_VIDEO.equals(segments[1])) {
            return null;
        }
        try {
            // Example: /local/video/123 splits into local, video and 123, and makes a FotoDirData
            // with 123 parsed as the bucket id.
            if (segments.length == 3) {
                return new FotoDirData(path, services, Integer.parseInt(segments[2]), isImage ? 2 : 4);
            }
            if (segments.length == 4 && "all-item".equals(segments[2])) {
                return new MediaStoreAllSource(path, services, Integer.parseInt(segments[3]), isImage, null);
            }
            if (segments.length == 4 && "item".equals(segments[2])) {
                return loadItem(path, isImage, Integer.parseInt(segments[3]));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        // Any other shape, such as five segments or an unknown third segment, gives null.
        return null;
    }

    private DataSource loadItem(ImageSource path, boolean isImage, int id) {
        // Reads the row with that id using MediaItem.PROJECTION; when the cursor has no row, the
        // result is null.
        Cursor cursor = FotoDirData.queryRowById(services.getContentResolver(), MediaUris.getContentUri(), MediaItem.PROJECTION, id);
        try {
            if (cursor == null || !cursor.moveToNext()) {
                return null;
            }
            return isImage
                    ? new ImageItem(path, services, cursor, false, Integer.MIN_VALUE)
                    : new VideoItem(path, services, cursor, false, Integer.MIN_VALUE);
        } finally {
            // Closed on every path, including after the item has read from it.
            CoreUtils.closeCursorQuietly(cursor);
        }
    }
}
