/*
 * Produces a thumbnail bitmap for a file path: a video through the platform frame thumbnail, an
 * image through a bounds pass and then a sampled decode. A null path or an unreadable image gives
 * null.
 */
package daydream.core.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import daydream.core.cache.AppServices;
import daydream.core.task.CancelChecker;

/**
 * Decodes the thumbnail of a local image or video file, through the disk cache of
 * CachedBitmapLoader. An image is sampled down to about the target size; a video gives its frame
 * thumbnail.
 */
class LocalThumbRequest extends CachedBitmapLoader {
    private final String filePath;
    private final boolean video;

    LocalThumbRequest(AppServices services, ImageSource path, long stamp, int type, String filePath, boolean video) {
        super(services, path, stamp, type, CacheItem.getTargetSize(type));
        this.filePath = filePath;
        this.video = video;
    }

    @Override
    public Bitmap decodeBitmap(CancelChecker checker, int targetType) {
        if (filePath == null) {
            return null;
        }
        if (video) {
            // No sampling here; MINI_KIND asks the platform for its small thumbnail.
            return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass decodes no pixels and only fills outWidth and outHeight, which stay
        // non-positive for a file that cannot be read.
        BitmapFactory.decodeFile(filePath, options);
        if (checker.isCancelled() || options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The smaller side is halved while it stays at least the target size.
        int minSide = Math.min(options.outWidth, options.outHeight);
        int sample = 1;
        // For a 4000x3000 image and size 256: 3000/2, 3000/4 and 3000/8 all stay at least 256, but
        // 3000/16 is 187, so sample is 8 and the decode is about 500x375.
        while (minSide / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = BitmapDecoder.PREFERRED_CONFIG;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
