package daydream.drawable;

import android.graphics.Bitmap;

import daydream.core.task.LoadHandle;
import daydream.core.task.LoadListener;
import daydream.core.task.TaskExecutor;
import daydream.core.thumbnail.ThumbnailLoader;

import java.lang.ref.WeakReference;

/**
 * A loader that holds its drawable weakly, so a pending request does not keep the drawable alive.
 * Requests are built from the drawable's source and size type.
 */
class ThumbLoader extends ThumbnailLoader {
    private WeakReference ownerRef;

    public ThumbLoader(ThumbBitmapDrawable drawable) {
        super(null, true, null);
        ownerRef = new WeakReference(drawable);
    }

    @Override
    protected LoadHandle createRequest(LoadListener listener) {
        // Returns null when the drawable is gone, has no source, or its Context was collected.
        ThumbBitmapDrawable owner = (ThumbBitmapDrawable) ownerRef.get();
        if (owner != null && owner.source != null) {
            LoadHandle handle = null;
            TaskExecutor executor = owner.getTaskExecutor();
            if (executor != null) {
                handle = executor.submit(owner.source.requestImage(owner.getSizeType()), listener);
            }
            return handle;
        }
        return null;
    }

    @Override
    protected void onBitmapLoaded(Bitmap bitmap) {
        // The result is dropped once the drawable has been collected.
        ThumbBitmapDrawable owner = (ThumbBitmapDrawable) ownerRef.get();
        if (owner != null) {
            owner.onBitmapLoaded(bitmap);
        }
    }
}
