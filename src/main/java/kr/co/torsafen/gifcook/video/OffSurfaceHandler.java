/*
 * Handler bound to the surface thread's looper: any message makes the owner create its
 * SurfaceTexture and Surface on that thread, using the stored size.
 */
package kr.co.torsafen.gifcook.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class OffSurfaceHandler extends Handler {
  final GifCookOffSurface owner;
  final int width;
  final int height;

  OffSurfaceHandler(GifCookOffSurface owner, Looper looper, Callback callback, int width, int height) {
    super(looper, callback);
    this.owner = owner;
    this.width = width;
    this.height = height;
  }

  @Override
  public void handleMessage(Message msg) {
    owner.createSurface(width, height);
  }
}
