/*
 * A LoadTask that produces a thumbnail bitmap for ThumbnailLoader. load first tries
 * BitmapDecoder.decodeThumbnail on the ImageSource. If that gives null, it opens the loader's
 * current path, reads the image bounds and picks a sample size, using either the requested size or
 * the loader's target size. It then decodes the file descriptor, into a bitmap borrowed from
 * BitmapPool when the loader reuses bitmaps. A pooled bitmap that is borrowed but not kept as the
 * result is put back into the pool.
 */
package daydream.core.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import daydream.graphics.pool.BitmapPool;
import daydream.core.data.BitmapDecoder;
import daydream.core.data.ImageSource;
import daydream.core.task.CancelChecker;
import daydream.core.task.LoadTask;
import daydream.core.util.AppConfig;
import daydream.core.util.CoreUtils;
import daydream.core.util.SampleMath;

import java.io.FileDescriptor;
import java.io.FileInputStream;

class ThumbnailDecoder implements LoadTask {
  final ThumbnailLoader owner;
  private final int reqHeight;
  private final int reqWidth;
  private final ImageSource source;
  private final long stamp;

  public ThumbnailDecoder(ThumbnailLoader owner) {
    // This constructor leaves source null, so decodeFromSource returns null and only the loader's
    // file path is decoded.
    this(owner, null, 0, 0, 0);
  }

  public ThumbnailDecoder(ThumbnailLoader owner, ImageSource source, long stamp, int width, int height) {
    this.owner = owner;
    this.source = source;
    this.stamp = stamp;
    this.reqWidth = width;
    this.reqHeight = height;
  }

  private Bitmap decodeBitmap(CancelChecker checker, FileDescriptor fd, BitmapFactory.Options options) {
    Bitmap bitmap = null;
    // When the job is cancelled, the borrowed pooled bitmap is put back before null is returned,
    // so it is not lost from the pool.
    if (checker.isCancelled()) {
      if (options.inBitmap != null) {
        BitmapPool.getInstance().put(options.inBitmap);
        options.inBitmap = null;
      }
      return null;
    }
    try {
      bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
      if (options.inBitmap != null) {
        // the pooled bitmap was not used for the result: return it to the pool
        if (bitmap != options.inBitmap || bitmap == null) {
          BitmapPool.getInstance().put(options.inBitmap);
        }
        // inBitmap is cleared after each successful decode, so the options never keep a pooled
        // bitmap that has already been given back.
        options.inBitmap = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bitmap;
  }

  private BitmapFactory.Options prepareOptions(CancelChecker checker, FileDescriptor fd) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = BitmapDecoder.PREFERRED_CONFIG;
    BitmapDecoder.decodeBounds(checker, fd, options);

    int targetSize = owner.getTargetSize();

    // When both requested dimensions are positive, the smaller one is the target; for example, a
    // 400x300 request uses 300.
    if (reqWidth > 0 && reqHeight > 0)
      options.inSampleSize = SampleMath.sampleSizeForTarget(options.outWidth, options.outHeight, Math.min(reqWidth, reqHeight));
    else {
      // Otherwise the longest edge is compared with the target size. An image below the target
      // decodes at full size; otherwise the scale is target / longest edge. For example, a target
      // of 1620 and a 4000-pixel edge give 0.405.
      if (Math.max(options.outWidth, options.outHeight) < targetSize)
        options.inSampleSize = 1;
      else options.inSampleSize = SampleMath.sampleSizeForScale((float) targetSize / Math.max(options.outWidth, options.outHeight));
    }
    BitmapDecoder.decodeBounds(checker, fd, options);
    // A pooled bitmap is borrowed only when the loader was built with reuseBitmaps; decodeBitmap
    // returns it to the pool if it goes unused.
    if (owner.reuseBitmaps)
      options.inBitmap = BitmapPool.getInstance().get(options);
    else
      options.inBitmap = null;
    if (AppConfig.USE_MUTABLE_BITMAPS)
      options.inMutable = true;
    return options;
  }

  /**
   * Returns null when the loader has no host or this decoder has no source, which sends load on to
   * the file path.
   */
  private Bitmap decodeFromSource(CancelChecker checker) {
    if (owner.host == null || source == null) return null;
    return BitmapDecoder.decodeThumbnail(owner.host, checker, source, stamp, 1);
  }

  public Bitmap load(CancelChecker checker) {
    Bitmap bitmap = decodeFromSource(checker);
    // This check comes after the source decode, so a cancelled job yields null even if that decode
    // succeeded.
    if (checker.isCancelled()) return null;
    if (bitmap == null) {
      // With a null or empty path there is no file to fall back to.
      if (owner.path == null || owner.path.length() <= 0)
        return null;
      FileInputStream is = null;
      try {
        is = new FileInputStream(owner.path);
        FileDescriptor fd = is.getFD();
        // Cancellation is checked again between opening the file and reading its bounds.
        if (checker.isCancelled()) return null;
        BitmapFactory.Options options = prepareOptions(checker, fd);
        bitmap = decodeBitmap(checker, fd, options);
        boolean isSharedBitmap = options.inBitmap != null;
        // retry without a pooled bitmap if decoding into it failed
        if (bitmap == null && owner.reuseBitmaps && isSharedBitmap) {
          options.inBitmap = null;
          bitmap = decodeBitmap(checker, fd, options);
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // This runs on every exit, including the early returns on cancellation, so the stream
        // opened above is closed.
        CoreUtils.closeQuietly(is);
      }
    }

    // Null here means the source decode gave nothing and the file decode was skipped, cancelled or
    // failed.
    return bitmap;
  }

  @Override
  public Object execute(CancelChecker checker) {
    return load(checker);
  }
}
