/*
 * A process-wide singleton list of at most four mutable bitmaps. Decoders take one out with get
 * before a decode and return it with put. All methods lock the instance, and get removes the
 * bitmap it returns, so no two decodes are given the same one.
 */
package daydream.graphics.pool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.util.ArrayList;

/**
 * A small pool of mutable bitmaps that decoders reuse through BitmapFactory.Options.inBitmap.
 */
public class BitmapPool {

    private static final int CAPACITY = 4;
    private static final BitmapPool INSTANCE = new BitmapPool();

    private final ArrayList<Bitmap> pool = new ArrayList<Bitmap>(CAPACITY);

    public static BitmapPool getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps a mutable bitmap for reuse; when full, the oldest one is dropped.
     */
    public synchronized void put(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable() || pool.contains(bitmap))
            return;
        // The list keeps insertion order, so index 0 is the oldest and goes first when the list is
        // full.
        if (pool.size() >= CAPACITY)
            pool.remove(0);
        pool.add(bitmap);
    }

    /**
     * Takes out a bitmap that a decode with these options (outWidth and outHeight already
     * sampled) can draw into, or returns null.
     */
    public synchronized Bitmap get(BitmapFactory.Options options) {
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0)
            return null;
        Bitmap.Config config = options.inPreferredConfig != null ? options.inPreferredConfig : Bitmap.Config.ARGB_8888;
        // Estimated bytes the decode needs: 2 per pixel for RGB_565 and ARGB_4444, and 4 for any
        // other config. Example: 1000×800 ARGB_8888 needs 3,200,000 bytes.
        int bytes = width * height * (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444 ? 2 : 4);
        // Searches from the newest end.
        for (int i = pool.size() - 1; i >= 0; i--) {
            Bitmap bitmap = pool.get(i);
            // Before KitKat a reused bitmap must match the size exactly and cannot be sampled.
            boolean fits = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    ? bitmap.getAllocationByteCount() >= bytes
                    : bitmap.getWidth() == width && bitmap.getHeight() == height && options.inSampleSize <= 1;
            if (fits)
                return pool.remove(i);
        }
        return null;
    }

    public synchronized void clear() {
        pool.clear();
    }
}
