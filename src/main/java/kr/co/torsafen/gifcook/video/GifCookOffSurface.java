/*
 * Gives a video producer an off-screen Surface whose frames land in a SurfaceTexture bound to a
 * texture id taken from a native handle, and passes the native frame buffer on to a FrameListener.
 * A producer draws into getSurface(). onFrameAvailable raises a flag under frameLock, and
 * waitForFrame blocks on that flag, clears it and latches the frame. renderFrame then hands the
 * listener the native data pointer. The native handle is created before the surface because
 * createSurface reads its id. release frees the thread, the native handle, the surface and the
 * texture.
 */
package kr.co.torsafen.gifcook.video;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.view.Surface;

import com.google.android.exoplayer.util.PriorityHandlerThread;

import kr.co.torsafen.gifcook.ui.AppContext;

public class GifCookOffSurface implements SurfaceTexture.OnFrameAvailableListener {
  protected SurfaceTexture surfaceTexture;
  protected Surface surface;

  /**
   * frameLock guards frameAvailable between the callback thread and the waiting thread, while
   * surfaceLock guards the handshake that publishes surface.
   */
  private Object frameLock = new Object();
  private Object surfaceLock = new Object();
  private boolean frameAvailable;
  private FrameListener listener;
  private int bufferSize;
  private long nativeHandle;
  private PriorityHandlerThread glThread;

  static {
    AppContext.loadLibrary(null, "Egn", "11");
  }

  public GifCookOffSurface(int width, int height, FrameListener listener, int[] planes) {
    if (width <= 0 || height <= 0) {
      throw new IllegalArgumentException();
    }
    this.listener = listener;
    nativeHandle = initialize(Build.VERSION.SDK_INT, width, height, planes, null);
    // Four bytes per pixel, so 320x240 gives 307200; this size is reported to the listener with
    // each frame.
    bufferSize = width * height * 4;
    setupSurface(width, height);
  }

  public GifCookOffSurface(SurfaceConfig config) {
    this(config.width, config.height, config.listener, config.planes);
  }

  private void setupSurface(int width, int height) {
    // With a caller Looper, the texture is built on a separate thread so onFrameAvailable arrives
    // on that thread's looper, not on a caller blocked in waitForFrame.
    if (null != Looper.myLooper()) {
      glThread = new PriorityHandlerThread("gosc", Process.THREAD_PRIORITY_BACKGROUND);
      glThread.start();
      // The lock is held before posting, so createSurface, which needs the same lock, cannot
      // notify before this thread waits; a timed-out wait just loops until surface is set.
      synchronized (surfaceLock) {
        new OffSurfaceHandler(this, glThread.getLooper(), null, width, height).sendEmptyMessage(0);
        while (null == surface) {
          try {
            surfaceLock.wait(2500);
          } catch (InterruptedException e) {
            throw new RuntimeException(e);
          }
        }
      }
    } else {
      createSurface(width, height);
    }
  }

  private static native long initialize(int sdkInt, int width, int height, int[] planes, byte[] key);

  private static native void release(long handle);

  private static native int getId(long handle);

  private static native long getData(long handle);

  public void release() {
    // Each resource is nulled or zeroed after release, so a second call does nothing.
    if (null != glThread) {
      glThread.quit();
      glThread = null;
    }
    if (0 != nativeHandle) {
      release(nativeHandle);
      nativeHandle = 0;
    }
    if (null != surface) {
      surface.release();
      surface = null;
    }
    if (null != surfaceTexture) {
      surfaceTexture.release();
      surfaceTexture = null;
    }
  }

  public void createSurface(int width, int height) {
    synchronized (surfaceLock) {
      int id = getId(nativeHandle);
      surfaceTexture = new SurfaceTexture(id);
      surfaceTexture.setOnFrameAvailableListener(this);
      surface = new Surface(surfaceTexture);
      surfaceLock.notifyAll();
    }
  }

  public void renderFrame(long capturePositionUs) {
    if (null != listener) {
      listener.onFrame(getData(nativeHandle), bufferSize, capturePositionUs, 0);
    }
  }

  public Surface getSurface() {
    return surface;
  }

  public boolean canRenderAt(long capturePositionUs) {
    if (null != listener) {
      return listener.onFrameReady(capturePositionUs, 0);
    }
    return false;
  }

  public void waitForFrame() {
    synchronized (frameLock) {
      while (!frameAvailable) {
        try {
          frameLock.wait(2500);
          // One 2500 ms wait with no frame counts as failure instead of waiting again.
          if (!frameAvailable) {
            throw new RuntimeException("frame wait timed out tid:" + Thread.currentThread().getId());
          }
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
      }
      frameAvailable = false;
    }
    surfaceTexture.updateTexImage();
  }

  @Override
  public void onFrameAvailable(SurfaceTexture surfaceTexture) {
    synchronized (frameLock) {
      // Each frame must be consumed by waitForFrame before the next arrives; a second callback
      // with the flag still set throws.
      if (frameAvailable) {
        throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
      }
      frameAvailable = true;
      frameLock.notifyAll();
    }
  }

}
