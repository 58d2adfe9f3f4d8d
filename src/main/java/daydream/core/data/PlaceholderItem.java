/*
 * Stands in for a media file with a drawable from the app's resources: requestImage returns a
 * LoadTask that decodes the drawable only when run, and the item reports no MIME type.
 */
package daydream.core.data;

import android.graphics.BitmapFactory;

import daydream.core.cache.AppServices;
import daydream.core.task.CancelChecker;
import daydream.core.task.LoadTask;

/**
 * An item that shows a placeholder drawable of the app instead of a media file; resource id 0
 * gives no picture.
 */
public class PlaceholderItem extends CacheItem {
    private final AppServices services;
    private final int placeholderRes;

    public PlaceholderItem(ImageSource source, AppServices services, int placeholderRes) {
        super(source, nextVersionNumber());
        this.services = services;
        this.placeholderRes = placeholderRes;
    }

    /**
     * The type code this item reports.
     */
    public int getType() {
        // Delegates to getMediaType; subclasses such as SmilePlaceholderItem override this to
        // report a code of their own.
        return getMediaType();
    }

    @Override
    public LoadTask requestImage(int type) {
        return new LoadTask() {
            @Override
            public Object execute(CancelChecker checker) {
                // Cancellation is checked only once, before decoding; a zero resource id gives a
                // null image.
                if (placeholderRes == 0 || checker.isCancelled()) {
                    return null;
                }
                return BitmapFactory.decodeResource(services.getResources(), placeholderRes);
            }
        };
    }

    @Override
    public String getMimeType() {
        return null;
    }
}
