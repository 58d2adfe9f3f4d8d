/*
 * Renders a GIF frame by frame into one bitmap and keeps ticks coming on a shared executor.
 * advance renders the next step's frame into the reused pixel array and copies it to the bitmap,
 * while draw paints that bitmap; both hold the object lock, as do scheduleTick and recycle.
 * setAnimating and stopAnimation flip running, and scheduleTick keeps at most one future at a
 * time. recycle has to be the last call: after it, advance returns false and draw paints nothing.
 */
package kr.co.torsafen.foto.scheduler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Drawable that plays a GIF file: a TickTask on the shared SchedulerExecutor steps through the
 * frames, each shown for its own delay, and the main-thread handler redraws.
 */
public class FrameAnimator extends Drawable {
    /**
     * Every animator uses the one instance returned by getInstance.
     */
    final SchedulerExecutor executor = SchedulerExecutor.getInstance();
    final FrameDecoder frames;
    final TickTask task = new TickTask(this);
    /** Runnables run on the main thread each time the last frame has been shown. */
    final Collection<Runnable> pending = new ConcurrentLinkedQueue<Runnable>();
    /** Message -1 redraws; any other message is the loop count and runs pending. */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                invalidateSelf();
            } else {
                for (Runnable r : pending) {
                    r.run();
                }
            }
        }
    };
    volatile boolean running;
    volatile boolean paused;
    volatile long nextTickTime = Long.MIN_VALUE;
    volatile ScheduledFuture<?> future;
    /** The frame shown, and the step of the play order that shows it (-1 before the first). */
    volatile int index;
    /**
     * The object lock guards this. Starting at -1 makes the first advance land on step 0 without
     * counting a loop; with 3 steps the order runs 0, 1, 2, then wraps to 0 and loop becomes 1.
     */
    int step = -1;
    private int loop;
    private final int[] pixels;
    final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public FrameAnimator(String gifPath) throws IOException {
        this.frames = new FrameDecoder(gifPath);
        // The array is kept between frames, so each frame is drawn over the one before it, and
        // pixels that a frame skips keep their old colour.
        this.pixels = new int[this.frames.width * this.frames.height];
        this.bitmap = Bitmap.createBitmap(this.frames.width, this.frames.height, Bitmap.Config.ARGB_8888);
    }

    /** Frame delay override in ms; below 0 each frame's own delay is used. */
    public long getDelay() {
        return -1;
    }

    int getCurrentFrame() {
        return this.index;
    }

    int getLoopCount() {
        return this.loop;
    }

    /** Number of steps in one loop of the play order. */
    int getStepCount() {
        return this.frames.size();
    }

    /** Frame shown at a step of the play order. */
    int getFrameAt(int step) {
        // Step n shows frame n, so the play order is the file's order.
        return step;
    }

    /**
     * Moves to the next step of the play order and draws its frame; false once recycled.
     */
    synchronized boolean advance() throws IOException {
        // A recycled bitmap can no longer take pixels, so false is returned instead of rendering.
        if (this.bitmap.isRecycled()) {
            return false;
        }
        int next = this.step + 1;
        if (next >= getStepCount()) {
            next = 0;
            this.loop++;
        }
        this.step = next;
        this.index = getFrameAt(next);
        // Render and copy both happen under the lock, so the synchronized draw never paints a
        // half-copied frame.
        this.frames.render(this.index, this.pixels);
        this.bitmap.setPixels(this.pixels, 0, this.frames.width, 0, 0, this.frames.width, this.frames.height);
        return true;
    }

    /**
     * true plays from the first step, false stops.
     */
    public void setAnimating(boolean animating) {
        // Cancelling first means a restart never leaves two tick chains.
        stopAnimation();
        if (animating) {
            synchronized (this) {
                this.step = -1;
                this.loop = 0;
            }
            // running has to be true before scheduleTick, which schedules only while running.
            this.running = true;
            scheduleTick(0);
        }
    }

    public void stopAnimation() {
        this.running = false;
        // With running false, this only cancels the pending tick and clears future.
        scheduleTick(0);
        this.handler.removeMessages(-1);
    }

    /**
     * Cancels the pending tick, then while running schedules the next one after delay ms, so the
     * animator keeps a single chain of ticks.
     */
    synchronized void scheduleTick(long delay) {
        ScheduledFuture<?> f = this.future;
        if (f != null) {
            // cancel(false) lets a tick that is already in progress finish rather than
            // interrupting it.
            f.cancel(false);
        }
        this.future = this.running ? this.executor.schedule(this.task, delay, TimeUnit.MILLISECONDS) : null;
    }

    public void recycle() {
        stopAnimation();
        synchronized (this) {
            // Done under the lock so that an advance in progress finishes its render before the
            // bitmap and the file go away.
            this.bitmap.recycle();
            this.frames.close();
        }
    }

    /**
     * Shown again while running, the chain of ticks starts again from the frame shown.
     */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible && this.running && (changed || restart)) {
            scheduleTick(0);
        }
        return changed;
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        if (!this.bitmap.isRecycled()) {
            // A null source rect stretches the whole bitmap to the bounds, smoothed by the paint's
            // filter flag.
            canvas.drawBitmap(this.bitmap, null, getBounds(), this.paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return this.frames.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.frames.height;
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Pixels can stay transparent, so the result is never reported as opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
