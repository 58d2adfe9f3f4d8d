/*
 * Holds one thumbnail bitmap and the state of the single background request that fills it. Each
 * start method moves IDLE or RECYCLED to LOADING and then either submits a task to the host's
 * executor or, in start(), takes a handle from createRequest; a new request is made only while
 * none is pending. onComplete keeps a result only if it comes from the current request, then sets
 * LOADED or FAILED and reports through the callback, or through onBitmapLoaded when there is no
 * callback. release cancels the request and returns to IDLE; recycle also gives the bitmap back to
 * BitmapPool when reuseBitmaps is set.
 */
package daydream.core.thumbnail;

import android.graphics.Bitmap;

import daydream.graphics.pool.BitmapPool;
import daydream.core.cache.AppServices;
import daydream.core.data.ImageSource;
import daydream.core.common.AppInitializer;
import daydream.core.task.LoadHandle;
import daydream.core.task.LoadListener;
import daydream.core.task.LoadTask;
import daydream.core.task.TaskExecutor;

public class ThumbnailLoader implements LoadListener {
  @SuppressWarnings("unused")
  private static final String TAG = "ThumbnailBitmapLoader";
  /**
   * Changed only while holding this object's lock, in the synchronized start, release and recycle
   * methods and inside onRequestDone's synchronized block.
   */
  private int state = STATE_IDLE;
  /**
   * The handle currently in flight; a result from any other handle is treated as stale.
   */
  private LoadHandle request;
  protected final AppServices host;
  private ThumbnailDecoder decoder;

  private static final int STATE_IDLE = 0;
  private static final int STATE_LOADING = 1;
  private static final int STATE_LOADED = 2;
  private static final int STATE_FAILED = 3;
  private static final int STATE_RECYCLED = 4;

  private Bitmap bitmap;
  private BitmapCallback callback;
  /**
   * reuseBitmaps decides whether bitmaps are borrowed from and returned to BitmapPool, and path is
   * read by ThumbnailDecoder when it falls back to decoding the file.
   */
  boolean reuseBitmaps;
  String path;

  private LoadListener innerListener = new InnerLoadListener(this);

  public ThumbnailLoader(AppServices host, boolean reuseBitmaps, BitmapCallback callback) {
    this.host = host;
    this.reuseBitmaps = reuseBitmaps;
    this.callback = callback;
  }

  /**
   * Called with the result, which may be null, only when no callback is set; this version does
   * nothing.
   */
  protected void onBitmapLoaded(Bitmap bitmap) {
  }

  public void setCallback(BitmapCallback callback) {
    this.callback = callback;
  }

  private void startRequest(LoadTask task, LoadListener listener) {
    // Returns without submitting if a request is already pending, so a second start cannot overlap
    // the first.
    if (request != null) return;

    TaskExecutor executor = host.getTaskExecutor();

    // With a null task or no executor nothing is submitted: request stays null while state is
    // already LOADING.
    if (task != null && executor != null)
      request = executor.submit(task, listener);
  }

  private void onRequestDone(LoadHandle job, Bitmap bitmap) {
    Bitmap loaded;
    // Every step up to the report runs under the lock, so recycle() and the start methods cannot
    // interleave with it. The callback itself is invoked outside the lock.
    synchronized (this) {
      if (request != job) {
        // stale result: hand its bitmap back to the pool
        Bitmap r = (Bitmap) job.get();
        if (reuseBitmaps && r != null)
          BitmapPool.getInstance().put(r);
        return;
      }
      request = null;
      // onComplete always passes a null bitmap, so on that path the result comes from job.get().
      this.bitmap = job != null ? (Bitmap) job.get() : bitmap;
      // A recycled loader keeps no bitmap: the result is put into the pool or dropped, and it is
      // not reported.
      if (state == STATE_RECYCLED) {
        if (this.bitmap != null) {
          if (reuseBitmaps)
            BitmapPool.getInstance().put(this.bitmap);
          this.bitmap = null;
        }
        return;
      }
      // Example: a null result sets FAILED, and the callback is then called as onLoaded(false,
      // null).
      state = this.bitmap == null ? STATE_FAILED : STATE_LOADED;
      loaded = this.bitmap;
    }
    if (callback != null) {
      callback.onLoaded(loaded != null, loaded);
    } else {
      onBitmapLoaded(loaded);
    }
  }

  /**
   * Example: a display size of 1080 gives 1080 * 3 / 2 = 1620; a display size that is not positive
   * falls back to 1280.
   */
  final int getTargetSize() {
    int displaySize = AppInitializer.getDisplaySize();
    if (displaySize > 0)
      return (displaySize * 3 / 2);
    else return 1280;
  }

  /**
   * Overridable. This version returns null, so start() here sets LOADING without creating any
   * request.
   */
  protected LoadHandle createRequest(LoadListener listener) {
    return null;
  }

  public synchronized void start() {
    if (state == STATE_IDLE || state == STATE_RECYCLED) {
      state = STATE_LOADING;
      if (request == null)
        request = createRequest(this);
    }
  }

  public synchronized void startWithTask(LoadTask task) {
    if (state == STATE_IDLE || state == STATE_RECYCLED) {
      state = STATE_LOADING;
      // Completion is routed to innerListener rather than to this loader's own onComplete.
      startRequest(task, innerListener);
    }
  }

  public synchronized void startFromFile(String path, ImageSource source, long stamp, int width, int height) {
    if (state == STATE_IDLE || state == STATE_RECYCLED) {
      state = STATE_LOADING;
      // path is replaced on every call that gets past the state check, and the decoder reads it
      // when the job runs.
      this.path = path;

      // The decoder is created only once; later calls keep the first source, stamp and size, and
      // only path changes.
      if (decoder == null)
        decoder = new ThumbnailDecoder(this, source, stamp, width, height);
      // The decoder is submitted with this loader as its listener, so completion goes through
      // onComplete and then onRequestDone.
      startRequest(decoder, this);
    }
  }

  public synchronized void startFor(LoadTask task) {
    if (state == STATE_IDLE || state == STATE_RECYCLED) {
      state = STATE_LOADING;
      startRequest(task, this);
    }
  }

  @Override
  public void onComplete(LoadHandle task) {
    onRequestDone(task, null);
  }

  public synchronized void release() {
    if (request != null && !request.isDone())
      request.cancel();
    // Clearing request makes any result that still arrives for the old handle count as stale, so
    // onRequestDone pools that bitmap instead of keeping it.
    request = null;
    state = STATE_IDLE;
  }

  public synchronized void recycle() {
    // release runs first so the old request's result is treated as stale. Its IDLE state is then
    // overwritten with RECYCLED, which still lets a start method load again.
    release();
    state = STATE_RECYCLED;
    // Without reuseBitmaps the bitmap is only dereferenced, not put into the pool.
    if (bitmap != null && reuseBitmaps)
      BitmapPool.getInstance().put(bitmap);
    bitmap = null;
  }

  public synchronized boolean isLoading() {
    return state == STATE_LOADING;

  }

  public synchronized boolean isRecycled() {
    return state == STATE_RECYCLED;
  }

  /**
   * Returns null before a successful load, after a failure and after recycle().
   */
  public synchronized Bitmap getBitmap() {
    return bitmap;
  }


}
