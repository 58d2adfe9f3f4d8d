/*
 * Loads a bitmap for an image source through a disk cache keyed by source, stamp and size type.
 * load() first looks the key up and reads the cached bytes into a pooled CacheBuffer. On a hit
 * that decodes, it returns at once; an entry that fails to decode is removed unless the task was
 * cancelled. On a miss it calls the subclass's decodeBitmap, crops or fits the result to size, and
 * writes the encoded bytes back when useDiskCache() allows. Cancellation is checked after each
 * costly step, and a cancelled load returns null.
 */
package daydream.core.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import daydream.core.task.CancelChecker;
import daydream.core.task.LoadTask;
import daydream.core.util.SampleMath;

/**
 * 带磁盘缓存的位图加载任务：先查缓存，未命中时解码并写回缓存.
 */
abstract class CachedBitmapLoader implements LoadTask {
    private static final String TAG = "BCh";
    protected daydream.core.cache.AppServices appServices;
    protected int type;
    protected final int size;
    private ImageSource path;
    protected long stamp;

    public CachedBitmapLoader(daydream.core.cache.AppServices appServices, ImageSource path,
            long fingerPrint, int sizeType,
                              int targetSize) {
        this.appServices = appServices;
        this.path = path;
        type = sizeType;
        size = targetSize;
        stamp = fingerPrint;
    }

    public Bitmap load(CancelChecker checker) {
        DiskCache imageCache = appServices.getDiskCache();
        Bitmap bmp;
        CacheBuffer buffer = null;
        try {
            // The buffer is borrowed from a shared pool and handed back in the finally block even
            // if decoding throws, so it must not be used after that block.
            buffer = CacheItem.pool().acquire();
            boolean found = imageCache.get(path, stamp, type, buffer);
            if (checker.isCancelled()) {
                return null;
            }
            if (found) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = BitmapDecoder.PREFERRED_CONFIG;
                if (type == CacheItem.TYPE_THUMBNAIL) {
                    bmp = BitmapDecoder.decode(checker, buffer.buffer, buffer.offset, buffer.length,
                            opt);
                } else {
                    bmp = BitmapDecoder.decode(checker, buffer.buffer, buffer.offset, buffer.length,
                            opt);
                }
                if (bmp != null) {
                    return bmp;
                } else if (!checker.isCancelled()) {
                    // An entry that will not decode is dropped so the next call rebuilds it; after
                    // a cancel, a null may only mean an interrupted decode, so the entry is kept.
                    imageCache.remove(path, stamp, type);
                }
            }
        } finally {
            if (buffer != null)
            CacheItem.pool().release(buffer);
        }
        bmp = decodeBitmap(checker, type);
        if (checker.isCancelled()) return null;
        // TYPE_THUMBNAIL is cropped to a size×size square and other types are fitted to one. A failed
        // decode yields a blank square in a fixed color, which is cached too.
        if (type == CacheItem.TYPE_THUMBNAIL) {
            bmp = bmp != null ? SampleMath.cropSquare(bmp, size, true) :
                    SampleMath.createBlank(size, size,
                    null, 0xff333333);
        } else {
            bmp = bmp != null ? SampleMath.fitSquare(bmp, size, true) :
                    SampleMath.createBlank(size, size,
                    null, 0xff333333);
        }
        if (checker.isCancelled()) return null;
        // 将生成缩略图写入磁盘缓存
        if (useDiskCache()) {
            byte[] bytes = SampleMath.toBytes(bmp);
            imageCache.put(path, stamp, type, bytes);
        }
        return bmp;
    }

    /**
     * 解码原始位图
     */
    public abstract Bitmap decodeBitmap(CancelChecker checker, int targetType);

    /**
     * Removes the thumbnail entry and the size-type-1 entry for the given fingerprint, which need
     * not be this loader's stamp.
     */
    protected void invalidate(long fingerPrint) {
        DiskCache imageCache = appServices.getDiskCache();
        if (imageCache != null) {
            imageCache.remove(path, fingerPrint, CacheItem.TYPE_THUMBNAIL);
            imageCache.remove(path, fingerPrint, 1);
        }
    }

    /**
     * 选择能否将其内容存储在磁盘缓存中
     */
    protected boolean useDiskCache() {
        return true;
    }

    @Override
    public Object execute(CancelChecker checker) {
        return load(checker);
    }
}
