/*
 * Wraps BitmapFactory calls so that each one first checks the job's CancelChecker and does nothing
 * once the job is cancelled. It decodes stored thumbnails from the disk cache through a pooled
 * buffer. It also holds the preferred bitmap config and the filter and dither paint flags.
 */
package daydream.core.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import java.io.FileDescriptor;
import java.util.Locale;

import daydream.core.cache.AppServices;
import daydream.core.task.CancelChecker;

/**
 * Bitmap decoding that gives up once its job is cancelled.
 */
public class BitmapDecoder {
    public static final Bitmap.Config PREFERRED_CONFIG = Bitmap.Config.ARGB_8888;
    public static final int PAINT_FLAGS = Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG;

    public static Bitmap decode(CancelChecker checker, byte[] bytes, int offset, int length,
                                BitmapFactory.Options options) {
        // A cancelled job gets null, as a failed decode would.
        if (checker.isCancelled()) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, offset, length, options);
    }

    /**
     * Reads only the image size into options.outWidth and outHeight; inJustDecodeBounds is false
     * again afterwards, so the same options then decode the pixels.
     */
    public static void decodeBounds(CancelChecker checker, FileDescriptor fd,
                                    BitmapFactory.Options options) {
        // When cancelled, options is left untouched, so outWidth and outHeight keep whatever they
        // held before.
        if (checker.isCancelled()) {
            return;
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        options.inJustDecodeBounds = false;
    }

    /**
     * The thumbnail of the given size type kept in the disk cache for source and stamp, or null.
     */
    public static Bitmap decodeThumbnail(AppServices app, CancelChecker checker, ImageSource source,
                                         long stamp, int type) {
        // The buffer comes from the shared pool and goes back in finally on every path, a cache
        // miss included.
        CacheBuffer buffer = CacheItem.pool().acquire();
        try {
            if (!app.getDiskCache().get(source, stamp, type, buffer)) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = PREFERRED_CONFIG;
            // Decodes only buffer[offset, offset + length), the bytes the disk cache filled in.
            return decode(checker, buffer.buffer, buffer.offset, buffer.length, options);
        } finally {
            CacheItem.pool().release(buffer);
        }
    }

    public static boolean isGif(String path) {
        // Only the file name's extension is checked, not the content; the US locale keeps the
        // lower-casing stable.
        return path != null && path.toLowerCase(Locale.US).endsWith(".gif");
    }
}
