/*
 * Static helpers for decoding and thumbnails. Two functions pick a BitmapFactory sample size, both
 * rounded by roundSampleSize. Two redraw a bitmap through a Canvas, keeping the source's config or
 * ARGB_8888 when it has none. The rest make a blank bitmap or JPEG bytes.
 */
package daydream.core.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;

/**
 * Sample-size math for decoding and square thumbnails.
 */
public class SampleMath {

    private static final int JPEG_QUALITY = 90;

    /**
     * The sample size that keeps the longer side at least minSide: a power of two up to 8, then
     * a multiple of 8.
     */
    public static int sampleSizeForTarget(int width, int height, int minSide) {
        // Integer division rounds down, so the sample never shrinks the longer side below minSide,
        // which must be above zero. Example: 4000×3000 with minSide 300 gives max(13, 10) = 13,
        // rounded to 8.
        return roundSampleSize(Math.max(width / minSide, height / minSide));
    }

    /**
     * The sample size that keeps the image at least scale times its size.
     */
    public static int sampleSizeForScale(float scale) {
        // Example: scale 0.3 gives floor(3.33) = 3, rounded to 2, so the decode is half size,
        // above the 0.3 asked for.
        return roundSampleSize((int) Math.floor(1f / scale));
    }

    private static int roundSampleSize(int size) {
        if (size <= 1)
            return 1;
        // Up to 8 the size drops to a power of two (5 becomes 4). Above 8 it drops to a multiple
        // of 8 (20 becomes 16).
        return size <= 8 ? Integer.highestOneBit(size) : size / 8 * 8;
    }

    /**
     * Scales the bitmap to cover size×size and crops the centre.
     */
    public static Bitmap cropSquare(Bitmap bitmap, int size, boolean recycle) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // An exact fit returns the same object, and recycle is ignored.
        if (w == size && h == size)
            return bitmap;
        // The shorter side is scaled to size and the longer side overflows, shifted by half the
        // excess so the centre stays. Example: 400×300 at size 150 gives scale 0.5, a 200×150
        // drawing and an x shift of −25.
        float scale = (float) size / Math.min(w, h);
        Bitmap target = Bitmap.createBitmap(size, size, configOf(bitmap));
        Canvas canvas = new Canvas(target);
        canvas.translate((size - Math.round(w * scale)) / 2f, (size - Math.round(h * scale)) / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        if (recycle)
            bitmap.recycle();
        return target;
    }

    /**
     * Scales the bitmap down so it fits in size×size; a smaller one is returned as it is.
     */
    public static Bitmap fitSquare(Bitmap bitmap, int size, boolean recycle) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Example: 800×400 at size 200 gives scale 0.25 and a 200×100 result. Separate x and y
        // scales map the source exactly onto the rounded size, and the minimum of 1 keeps very
        // thin images from reaching zero.
        float scale = Math.min((float) size / w, (float) size / h);
        if (scale >= 1f)
            return bitmap;
        int tw = Math.max(1, Math.round(w * scale));
        int th = Math.max(1, Math.round(h * scale));
        Bitmap target = Bitmap.createBitmap(tw, th, configOf(bitmap));
        Canvas canvas = new Canvas(target);
        canvas.scale((float) tw / w, (float) th / h);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        if (recycle)
            bitmap.recycle();
        return target;
    }

    /**
     * A bitmap filled with one colour; a null config means ARGB_8888.
     */
    public static Bitmap createBlank(int width, int height, Bitmap.Config config, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, config != null ? config : Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static byte[] toBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(65536);
        // JPEG has no alpha channel, so transparency is lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    private static Bitmap.Config configOf(Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }
}
