/*
 * As ThumbnailLoader calls it, success is true exactly when bitmap is non-null.
 */
package daydream.core.thumbnail;

import android.graphics.Bitmap;

public interface BitmapCallback {
  void onLoaded(boolean success, Bitmap bitmap);
}
