/*
 * Shows a CacheItem's image at the drawable's size type, scaled to cover its bounds and turned
 * about the bounds center, with an optional fade-in. Until the image is loaded, it draws the
 * thumbnail stretched to its bounds, or else a transparent rectangle. setSource creates a
 * ThumbLoader that holds this drawable weakly. The loader submits the source's image request to
 * the TaskExecutor, found through the weakly held Context, and hands the result to onBitmapLoaded,
 * which schedules run. run starts the fade or sets full alpha and then rebuilds the matrix. draw
 * then derives the alpha from elapsed time and invalidates until the fade ends.
 */
package daydream.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

import daydream.core.cache.AppServices;
import daydream.core.data.BitmapDecoder;
import daydream.core.data.CacheItem;
import daydream.core.task.TaskExecutor;

import java.lang.ref.WeakReference;

public class ThumbBitmapDrawable extends TypedDrawable implements Runnable {
    /**
     * A fadeDuration of 1 means no fade: draw fades only above this value, and run starts a fade
     * only at 100 ms or more, so in practice only the 200 ms setting fades.
     */
    private static final int NO_FADE = 1;
    private static final int FADE_DURATION_MS = 200;

    // The minimum fade duration, below which no fade effect is used.
    private static final int FADE_MIN_DURATION_MS = 100;

    private ThumbLoader loader;
    private Bitmap bitmap;
    private Paint bitmapPaint;
    private Paint placeholderPaint;
    private Matrix matrix;
    private Matrix thumbMatrix;
    private RectF dstRect;
    private int rotation;

    private long sourceId;
    /**
     * Package-visible so that ThumbLoader can read the source when it builds its request.
     */
    CacheItem source;

    // The drawable's thumbnail to be shown as placeholder.
    private Bitmap thumbBitmap;
    private RectF thumbBounds;

    /**
     * Held weakly so the drawable does not keep the Context alive. getTaskExecutor returns null
     * once the Context is gone.
     */
    WeakReference contextRef;

    private boolean fading = false;
    private long fadeStart = 0;
    private int fadeDuration = NO_FADE;

    /**
     * Sets both the size of the image request and the square intrinsic width and height.
     */
    private int sizeType = CacheItem.TYPE_THUMBNAIL;

    public ThumbBitmapDrawable(Context ctx, Bitmap thumbBmp) {
        super(DrawableType.THUMB_BITMAP);
        bitmapPaint = new Paint(BitmapDecoder.PAINT_FLAGS);
        placeholderPaint = new Paint();
        matrix = new Matrix();
        thumbMatrix = new Matrix();
        dstRect = new RectF();
        contextRef = new WeakReference(ctx);

        // resetState writes to the paints and clears thumbBitmap, so it must run after the paints
        // exist and before setThumbnail.
        resetState();
        setThumbnail(thumbBmp);
    }

    // This detaches the source associated with the drawable in the ImageView.
    public static void detach(ImageView view) {
        // Clears the source and the shown bitmap, but leaves the thumbnail in place.
        Drawable d = view.getDrawable();
        if (d instanceof ThumbBitmapDrawable) {
            ((ThumbBitmapDrawable) d).setSource(null);
        }
    }

    // This resets all internal states except source
    private void resetState() {
        // Also clears the thumbnail and turns fading off, so after reset only the placeholder is
        // drawn and setFadeEnabled must be called again.
        bitmapPaint.setAlpha(255);
        placeholderPaint.setColor(0);
        matrix.reset();
        bitmap = null;
        thumbBitmap = null;
        if (thumbBounds != null) {
            thumbBounds.setEmpty();
        } else {
            thumbBounds = null;
        }
        rotation = 0;
        fading = false;
        fadeStart = 0;
        fadeDuration = NO_FADE;
    }

    /**
     * Scales the bitmap so it covers the bounds (center crop) and centers the overflow, rounding
     * offsets to whole pixels. Example: a 300x200 bitmap in 100x100 bounds takes the first branch,
     * scale 0.5, dx = (100 - 150) * 0.5 = -25, which becomes -24 after adding .5 and truncating.
     * Rotation is not part of this matrix; draw applies it.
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

        float scale, dx = 0, dy = 0;
        if (w * bh > bw * h) {
            scale = (float) bh / (float) h;
            dx = (bw - w * scale) * 0.5f;
        } else {
            scale = (float) bw / (float) w;
            dy = (bh - h * scale) * 0.5f;
        }
        matrix.setScale(scale, scale);
        matrix.postTranslate((int) (dx + .5f), (int) (dy + .5f));
        invalidateSelf();
    }

    private String describeSource() {
        return source == null ? "null" : source.getFilePath();
    }

    public void setThumbnail(Bitmap thumbBmp) {
        // A null thumbnail or the same bitmap is ignored, so this can replace the thumbnail but
        // not clear it.
        if (thumbBmp != null && thumbBitmap != thumbBmp) {
            thumbBitmap = thumbBmp;
            thumbBounds = new RectF(0, 0, thumbBitmap.getWidth(),
                    thumbBitmap.getHeight());
        }
    }

    public void setSource(CacheItem src) {
        long newSourceId = src == null ? 0 : src.getId();
        // A matching id returns without reloading. If the id is 0 and src is null, the bitmap and
        // source are still cleared, so repeated detaches leave nothing shown.
        if (newSourceId == sourceId) {
            if (src == null) {
                sourceId = 0;
                source = null;
                bitmap = null;
                updateMatrix();
                invalidateSelf();
            }
            return;
        }

        sourceId = newSourceId;
        bitmap = null;

        // The bitmap was just nulled, so this resets the matrix to identity.
        updateMatrix();

        source = src;

        if (loader != null) {
            loader.recycle();
        }

        if (source != null) {
            // Rotation is read once per source change; draw applies it about the bounds center.
            rotation = source.getRotation();

            loader = new ThumbLoader(this);
            loader.start();
        }

        invalidateSelf();
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        // Only read when the next loaded bitmap triggers run.
        fadeDuration = fadeEnabled ? FADE_DURATION_MS : NO_FADE;
    }

    @Override
    public void reset() {
        if (loader != null) {
            loader.recycle();
        }
        // Drops a pending run so that a load finishing before reset cannot start a fade
        // afterwards. The source and sourceId are kept.
        unscheduleSelf(this);

        loader = null;

        resetState();
    }

    public void onBitmapLoaded(Bitmap bitmap) {
        this.bitmap = bitmap;
        // run is carried out through the Drawable callback, normally the hosting View; with no
        // callback set, nothing is scheduled.
        scheduleSelf(this, 0);
    }

    @Override
    public void draw(Canvas canvas) {
        boolean needInvalidate = false;
        Rect r = getBounds();
        canvas.save();
        canvas.clipRect(r);

        // The single-pass loop lets break skip the fallback drawing once the bitmap is drawn.
        do {
            Bitmap bm = bitmap;
            // A recycled bitmap is treated as missing, and the thumbnail or placeholder is drawn
            // instead.
            if (bm != null && !bm.isRecycled()) {
                // The canvas turns about the bounds center, and the crop matrix is applied on top
                // of that, so the image is cropped first and then turned.
                canvas.rotate(rotation, r.centerX(), r.centerY());
                canvas.concat(matrix);
                if (fading && fadeDuration > NO_FADE) {
                    long now = SystemClock.uptimeMillis();
                    // Alpha grows in step with elapsed time. Example: 50 ms into a 200 ms fade, a
                    // = 0.25 and alpha = 63. needInvalidate causes a redraw after restore, so the
                    // fade moves forward each frame.
                    float a = (now - fadeStart) / (float) fadeDuration;
                    if (a < 1) {
                        needInvalidate = true;

                        a = Math.min(a, 1);
                        bitmapPaint.setAlpha((int) (a * 255));
                    } else {
                        bitmapPaint.setAlpha(255);
                        fading = false;
                        // Once the fade is complete, fadeDuration drops to NO_FADE, so later loads
                        // do not fade unless fading is enabled again.
                        fadeDuration = NO_FADE;
                    }
                }
                canvas.drawBitmap(bm, 0, 0, bitmapPaint);
                break;
            }

            // There is no image data to show
            fading = false;
            if (thumbBitmap != null) {
                dstRect.set(r);
                thumbMatrix.reset();
                thumbMatrix
                        .setRectToRect(thumbBounds, dstRect, Matrix.ScaleToFit.FILL);
                canvas.concat(thumbMatrix);
                canvas.drawBitmap(thumbBitmap, 0, 0, bitmapPaint);
            } else {
                // Color 0 is fully transparent.
                canvas.drawRect(r, placeholderPaint);
            }
        } while (false);

        canvas.restore();
        if (needInvalidate) {
            invalidateSelf();
        }
    }

    @Override
    public int getPageCount() {
        return source != null ? source.getPageCount() : 1;
    }

    public int getSizeType() {
        return sizeType;
    }

    public TaskExecutor getTaskExecutor() {
        // Returns null once the Context has been collected, and ThumbLoader then submits no
        // request. The application context is cast to AppServices.
        Context context = (Context) contextRef.get();
        if (context != null) {
            AppServices app = (AppServices) context.getApplicationContext();
            return app.getTaskExecutor();
        }
        return null;
    }

    @Override
    public int getIntrinsicHeight() {
        return CacheItem.getTargetSize(sizeType);
    }

    @Override
    public int getIntrinsicWidth() {
        return CacheItem.getTargetSize(sizeType);
    }

    @Override
    public int getOpacity() {
        Bitmap bm = bitmap;
        // Also reports translucent during a fade, because the paint alpha is below 255.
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
        // Either starts the fade clock or sets full alpha, so an alpha set through setAlpha is
        // overwritten each time a bitmap arrives.
        if (fadeDuration >= FADE_MIN_DURATION_MS) {
            fadeStart = SystemClock.uptimeMillis();
            fading = true;
        } else {
            fading = false;
            bitmapPaint.setAlpha(255);
        }
        updateMatrix();
    }

    @Override
    public void setAlpha(int alpha) {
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
