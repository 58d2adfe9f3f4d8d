/*
 * Draws one CacheItem's decoded bitmap, scaled to fit and centered in its bounds and rotated by
 * the item's rotation. Until that bitmap arrives, it draws the thumbnail stretched to its bounds,
 * or a transparent rectangle if there is no thumbnail. load starts a ThumbnailLoader for the item,
 * and the loader calls onLoaded with the result. onLoaded stores the bitmap and posts this object
 * to the handler made in the constructor, whose run rebuilds the matrix and invalidates. The
 * matrix is also rebuilt on a bounds change and on reset.
 */
package daydream.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;

import daydream.core.cache.AppServices;
import daydream.core.cache.MainHandler;
import daydream.core.data.BitmapDecoder;
import daydream.core.data.CacheItem;
import daydream.core.data.MediaItem;
import daydream.core.thumbnail.BitmapCallback;
import daydream.core.thumbnail.ThumbnailLoader;
import daydream.core.util.AppConfig;

// ScaledBitmapDrawable is a Drawable which draws a bitmap on UI Thread.
public class ScaledBitmapDrawable extends TypedDrawable implements
        BitmapCallback, Runnable {

    private ThumbnailLoader loader;
    private Bitmap bitmap;
    private Paint bitmapPaint;
    private Paint placeholderPaint;
    private Matrix matrix;
    private int rotation;

    private Handler handler;
    private long sourceId;
    private CacheItem source;

    // Whether the loader may decode into bitmaps taken from the pool
    private boolean reuseBitmaps;

    // The drawable's thumbnail to be shown as placeholder.
    private Bitmap thumbBitmap;
    private RectF thumbBounds;

    public ScaledBitmapDrawable(Bitmap thumbBmp) {
        super(DrawableType.SCALED_BITMAP);

        bitmapPaint = new Paint(BitmapDecoder.PAINT_FLAGS);
        placeholderPaint = new Paint();
        matrix = new Matrix();
        rotation = 0;

        reuseBitmaps = AppConfig.REUSE_BITMAPS;

        if (thumbBmp != null) {
            thumbBitmap = thumbBmp;
            thumbBounds = new RectF(0, 0, thumbBitmap.getWidth(),
                    thumbBitmap.getHeight());
        }

        handler = new MainHandler();

        placeholderPaint.setColor(0);
    }

    /**
     * With no bitmap or empty bounds the matrix falls back to identity. For 90 or 270 degrees the
     * bitmap rect is fitted with its width and height swapped, so the turned image fits. Example:
     * a 400x200 bitmap at 90 degrees in 100x100 bounds fits a 200x400 rect: scale 0.25, offset x
     * 25.
     */
    private void updateMatrix() {
        Rect bounds = getBounds();
        if (bitmap == null || bounds.isEmpty()) {
            matrix.reset();
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int bw = bounds.width();
        int bh = bounds.height();

        boolean needSwap = rotation == 270 || rotation == 90;

        RectF boundRect = new RectF(0, 0, bw, bh);
        RectF bitmapRect = needSwap ? new RectF(0, 0, h, w) : new RectF(0, 0, w, h);
        matrix.reset();
        matrix.setRectToRect(bitmapRect, boundRect, Matrix.ScaleToFit.CENTER);

        if (rotation != 0) {
            float x0 = w / 2f;
            float y0 = h / 2f;

            float px = needSwap ? y0 : x0;
            float py = needSwap ? x0 : y0;

            // These are pre-concatenated, so points get them in reverse order: first move the
            // bitmap center (w/2, h/2) to the origin, then rotate, then move to the center of the
            // swapped rect, and last apply the fit from setRectToRect.
            matrix.preTranslate(px, py);
            matrix.preRotate(rotation);
            matrix.preTranslate(-x0, -y0);
        }
        invalidateSelf();
    }

    /**
     * w and h are handed to the loader as the decode size. A null item counts as id 0, so
     * load(null) is skipped when nothing is loaded. Loading the same item id again is also skipped
     * and does not reload.
     */
    public void load(AppServices services, CacheItem item, int w, int h) {
        long newSourceId = item == null ? 0 : item.getId();
        if (newSourceId == sourceId)
            return;

        // Recycles the previous loader and drops the old bitmap before the new source is recorded.
        reset();

        sourceId = newSourceId;
        source = item;

        if (source != null) {
            loader = new ThumbnailLoader(services, reuseBitmaps, this);
            rotation = item.getRotation();

            // Only a MediaItem supplies its source and timestamp to the loader; other items pass
            // null and 0.
            if (source instanceof MediaItem) {
                loader.startFromFile(item.getFilePath(), item.getSource(), ((MediaItem) item).timestamp, w, h);
            } else {
                loader.startFromFile(item.getFilePath(), null, 0, w, h);
            }
        }

        invalidateSelf();
    }

    /**
     * Only turns bitmap reuse off. The flag is read when load creates the next loader, so call this
     * before load.
     */
    public void applyDeviceWorkaround(boolean enable) {
        if (enable) {
            String manufacturer = Build.MANUFACTURER;
            if (AppConfig.DEVICE_WORKAROUND) {
                // The manufacturer check trims the name and ignores case, and it applies only when
                // AppConfig.DEVICE_WORKAROUND is set.
                if ("SAMSUNG".equalsIgnoreCase(manufacturer.trim())) {
                    reuseBitmaps = false;
                }
            }
        }
    }

    @Override
    public void onLoaded(boolean ok, Bitmap bitmap) {
        // The bitmap field is set on the caller's thread, but the matrix is rebuilt only when the
        // posted run executes on the handler.
        this.bitmap = bitmap;
        handler.post(this);
    }

    @Override
    public void reset() {
        // The bitmap is cleared before updateMatrix so that the matrix resets to identity.
        bitmap = null;

        updateMatrix();
        source = null;

        if (loader != null) {
            loader.recycle();
            loader = null;

            // Clearing sourceId lets a later load of the same item start again instead of being
            // skipped.
            sourceId = 0;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        canvas.save();
        // Order of choice: the loaded bitmap through the fit matrix, then the thumbnail stretched
        // with FILL (aspect ratio ignored), then the placeholder. The placeholder uses color 0,
        // which is fully transparent.
        canvas.clipRect(r);
        if (bitmap != null) {
            canvas.concat(matrix);
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        } else if (thumbBitmap != null){
            RectF rectF = new RectF(r);
            Matrix thumbMatrix = new Matrix();
            thumbMatrix.setRectToRect(thumbBounds, rectF, Matrix.ScaleToFit.FILL);
            canvas.concat(thumbMatrix);
            canvas.drawBitmap(thumbBitmap, 0, 0, bitmapPaint);
        } else {
            canvas.drawRect(r, placeholderPaint);
        }
        canvas.restore();
    }

    @Override
    public int getPageCount() {
        // With no source, one page is reported.
        return source != null ? source.getPageCount() : 1;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int getOpacity() {
        Bitmap bm = bitmap;
        // With no bitmap, only the thumbnail or the transparent placeholder is drawn, so the
        // result is reported as translucent.
        if (bm == null || bm.hasAlpha()
                || bitmapPaint.getAlpha() < 255) {
            return PixelFormat.TRANSLUCENT;
        } else {
            return PixelFormat.OPAQUE;
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateMatrix();
    }

    @Override
    public void run() {
        updateMatrix();
    }

    @Override
    public void setAlpha(int alpha) {
        // Invalidates only when the alpha really changes. An alpha below 255 also makes getOpacity
        // report translucent.
        if (alpha != bitmapPaint.getAlpha()) {
            bitmapPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
        invalidateSelf();
    }
}
