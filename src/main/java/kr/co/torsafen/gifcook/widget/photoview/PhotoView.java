/*
 * Displays one CacheItem in an ImageView, scales the drawing about the view center in onDraw, and
 * turns short touches into tap callbacks. There are two load paths. setMediaItem hands the item to
 * a reused ScaledBitmapDrawable. setMediaItemNoCache starts a ThumbnailLoader whose onLoaded
 * callback stores the bitmap and posts this view as a Runnable, so run shows the bitmap on the UI
 * thread. Every load, prepare and recycle calls cancelLoad first, which releases the loader and
 * clears any pending bitmap. A run that is already queued for an earlier load therefore finds
 * nothing to show.
 */
package kr.co.torsafen.gifcook.widget.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import daydream.core.cache.AppServices;
import daydream.core.data.CacheItem;
import daydream.core.thumbnail.BitmapCallback;
import daydream.core.thumbnail.ThumbnailLoader;
import daydream.drawable.ScaledBitmapDrawable;
import daydream.drawable.TypedDrawable;

/**
 * Shows one CacheItem fitted into the view, zoomed about its center, and reports taps.
 * setMediaItem decodes through a ScaledBitmapDrawable, which takes a media item's disk-cached
 * image first; setMediaItemNoCache decodes the item's own image request and shows the result as
 * a plain bitmap.
 */
public class PhotoView extends ImageView implements BitmapCallback, Runnable {
    private static final float ZOOM_SCALE = 2f;
    /**
     * The image request type of setMediaItemNoCache: the larger one, fitted into a square.
     */
    private static final int NO_CACHE_TYPE = 1;

    private OnViewTapListener tapListener;
    private float zoom = 1f;
    private float downX;
    private float downY;
    /**
     * The platform distance in pixels that a finger may move and still count as a tap; it is read
     * once in the constructor.
     */
    private final int touchSlop;

    private ThumbnailLoader loader;
    private Bitmap loadedBitmap;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private AppServices getServices() {
        // This requires the Application object to implement AppServices; any other Application
        // makes the cast throw ClassCastException.
        return (AppServices) getContext().getApplicationContext();
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        tapListener = listener;
    }

    /**
     * Reuses the view's ScaledBitmapDrawable; loading the item it already shows does nothing.
     */
    public void setMediaItem(CacheItem item) {
        cancelLoad();
        Drawable drawable = getDrawable();
        ScaledBitmapDrawable scaled;
        // Only the first call installs a new drawable. Later calls load into the drawable the view
        // already holds.
        if (drawable instanceof ScaledBitmapDrawable) {
            scaled = (ScaledBitmapDrawable) drawable;
        } else {
            scaled = new ScaledBitmapDrawable(null);
            setImageDrawable(scaled);
        }
        // A view not laid out yet passes 0, and the decoder falls back to its display target.
        scaled.load(getServices(), item, getWidth(), getHeight());
    }

    /**
     * The decoded bitmap arrives on a loader thread and is shown from the UI thread by run.
     */
    public void setMediaItemNoCache(CacheItem item) {
        cancelLoad();
        // The view itself is the loader's callback, so the result arrives in onLoaded below.
        loader = new ThumbnailLoader(getServices(), false, this);
        loader.startFor(item.requestImage(NO_CACHE_TYPE));
    }

    @Override
    public void onLoaded(boolean success, Bitmap bitmap) {
        // This runs on the loader's thread. The field carries the bitmap over to run, and post
        // queues run on the UI thread. success is not read; a null bitmap is skipped in run.
        loadedBitmap = bitmap;
        post(this);
    }

    @Override
    public void run() {
        // A null loader means cancelLoad ran after the post, so the result is dropped.
        if (null != loader && null != loadedBitmap) {
            setImageBitmap(loadedBitmap);
        }
    }

    private void cancelLoad() {
        if (null != loader) {
            loader.release();
            loader = null;
        }
        // Cleared even when there is no loader, so no bitmap from an earlier load can reach run.
        loadedBitmap = null;
    }

    public void zoomIn() {
        zoom = ZOOM_SCALE;
        invalidate();
    }

    public void resetZoom() {
        zoom = 1f;
        invalidate();
    }

    /**
     * Readies the view for a new item; resetZoom returns it to the fitted size.
     */
    public void prepare(boolean resetZoom) {
        cancelLoad();
        if (resetZoom) {
            resetZoom();
        }
    }

    /**
     * Stops loading and frees the shown drawable's bitmap; clearImage also removes the drawable.
     */
    public void recycle(boolean clearImage) {
        cancelLoad();
        Drawable drawable = getDrawable();
        if (drawable instanceof TypedDrawable) {
            ((TypedDrawable) drawable).reset();
        }
        if (clearImage) {
            setImageDrawable(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // Scaling about the center keeps the middle point fixed. At a zoom of 2 on a 400x300 view,
        // the point (200,150) stays put and the middle 200x150 region fills the view.
        canvas.scale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        // Undoes the scale so that later drawing on the same canvas is unaffected.
        canvas.restoreToCount(saveCount);
    }

    /**
     * A touch that ends within the touch slop of where it began is a tap. A pager that takes the
     * drag over sends a cancel instead of the up.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, the ImageView handles touches as usual.
        if (null == tapListener) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Both axes are checked separately. With a slop of 16, a down at (100,100) and an
                // up at (110,95) count as a tap, but an up at (120,100) does not.
                if (Math.abs(event.getX() - downX) <= touchSlop
                        && Math.abs(event.getY() - downY) <= touchSlop) {
                    tapListener.onViewTap(this, event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        // Consuming every event, including ACTION_DOWN, is what makes the view receive the later
        // ACTION_UP.
        return true;
    }
}
