/*
 * Video renderer that returns itself from g(), so its own a() supplies playback positions, and
 * that can trim playback to a range and loop it. In normal mode the position grows by elapsed wall
 * time times playbackRate; on reaching the range end it holds there and posts a SeekRunnable so
 * the PlaybackRange seeks back. In step mode, sample times recorded by a(long, ByteBuffer, int,
 * boolean) fill pendingTimestamps, a() walks them in order, and the frame-processing a(...) draws
 * each buffer to the GifCookOffSurface. Settings arrive as a(int, Object) messages; frame-step
 * mode must be chosen before h() sets started, and stepping begins only once an off-screen surface
 * is set.
 */
package kr.co.torsafen.gifcook.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer.ag;
import com.google.android.exoplayer.ai;
import com.google.android.exoplayer.ao;
import com.google.android.exoplayer.bd;
import com.google.android.exoplayer.bh;
import com.google.android.exoplayer.bm;
import com.google.android.exoplayer.m;

import java.nio.ByteBuffer;
import java.util.TreeSet;

import kr.co.torsafen.gifcook.video.GifCookOffSurface;
import kr.co.torsafen.gifcook.video.SurfaceConfig;

/**
 * Two clock modes: wall time scaled by playbackRate, or, in step mode with an off-screen surface, a
 * clock that steps through queued sample times so each decoded frame is drawn.
 */
public class GifCookVideoRenderer extends bd implements ai, PlaybackRenderer {
  /**
   * True only after speed 0 was set; together with an off-screen surface it turns stepping on.
   */
  private boolean frameStepMode = false;
  /**
   * Sorted, duplicate-free sample times in µs, created on first entry to step mode; it is non-null
   * whenever offSurfaceActive is true, because that needs frameStepMode.
   */
  private TreeSet pendingTimestamps;
  /**
   * True only while frameStepMode is on and an off-screen surface exists; it selects the stepping
   * clock and off-screen drawing.
   */
  private boolean offSurfaceActive = false;
  private GifCookOffSurface offSurface;
  private double playbackRate = 1.0D;
  /**
   * Set by h() and cleared by i(); while it is false, both clocks hold their position.
   */
  private boolean started = false;
  /**
   * Wall time in µs of the last clock read, used as the base for the next elapsed interval.
   */
  private long lastSystemTimeUs = 0L;
  private long positionUs = 0L;
  /**
   * Read by SeekRunnable when it runs.
   */
  PlaybackRange playbackRange;
  /**
   * Taken from the last non-null range, 0 if none was set; q() passes it to an ag sample source.
   */
  private long startPositionUs = 0L;
  /**
   * Long.MAX_VALUE means no end; setPlaybackRange restores it when the end is not positive.
   */
  private long endPositionUs = Long.MAX_VALUE;
  /**
   * Counts consecutive clock reads held at the end, so that only the first one posts a seek.
   */
  private int clampCount = 0;
  private bm sampleSource;

  public GifCookVideoRenderer(Context context, bm source, ao selector,
      int scalingMode) {
    super(context, source, selector, scalingMode);
    this.sampleSource = source;
  }

  public GifCookVideoRenderer(Context context, bm source, ao selector,
      int scalingMode, long allowedJoiningTimeMs, Handler handler,
      bh eventListener, int maxDroppedFrameCountToNotify) {
    super(context, source, selector, scalingMode, allowedJoiningTimeMs, null, false,
        handler, eventListener, maxDroppedFrameCountToNotify);
    this.sampleSource = source;
  }

  /**
   * Dropping the surface turns stepping off, so a() goes back to the wall clock.
   */
  private void releaseOffSurface() {
    if (this.offSurface != null) {
      this.offSurface.release();
      this.offSurface = null;
      this.offSurfaceActive = false;
    }
  }

  private void renderWithOffSurface(MediaCodec codec, int bufferIndex,
      long presentationTimeUs) {
    // When the surface can't take this time, the buffer goes to a(codec, bufferIndex) instead of
    // c(codec, bufferIndex) and nothing is drawn off-screen.
    if ((this.offSurface != null) && (this.offSurface.canRenderAt(presentationTimeUs))) {
      c(codec, bufferIndex);
      // The order is: hand the buffer over with c, wait on the surface, then draw at this
      // presentation time.
      this.offSurface.waitForFrame();
      this.offSurface.renderFrame(presentationTimeUs);
      return;
    }
    a(codec, bufferIndex);
  }

  @Override
  public long a() {
    long position;
    if (this.offSurfaceActive) {
      if (this.started) {
        // step to the next queued sample time, or one microsecond on when nothing is queued
        do {
          if (this.pendingTimestamps.size() <= 0) {
            this.positionUs = (1L + positionUs);
            return this.positionUs;
          }
          // Entries below positionUs are polled and dropped: with a queue of {0, 33333, 66666} and
          // positionUs 40000, both 0 and 33333 are discarded and 66666 is returned.
          Long next = (Long)this.pendingTimestamps.pollFirst();
          if (next == null) {
            return this.positionUs;
          }
          position = next;
        } while (position < this.positionUs);
        this.positionUs = position;
        return this.positionUs;
      }
      // While not started, the position holds and the queue is left untouched.
      return this.positionUs;
    }

    long nowUs = 1000L * SystemClock.elapsedRealtime();
    if (!this.started) {
      // While stopped, the base keeps moving, so the time spent paused is not counted once
      // started.
      this.lastSystemTimeUs = nowUs;
      return this.positionUs;
    }

    // For example, rate 2.0 with 10,000 µs since the last read and positionUs 500,000 gives
    // 520,000.
    position = Math.round((nowUs - this.lastSystemTimeUs) * this.playbackRate)
        + this.positionUs;
    if (position >= this.endPositionUs) {
      // hold at the end and ask the range to seek to its start, once per reach
      position = this.endPositionUs;
      // For example, with an end of 3,000,000, reads that would give 3,010,000 and then 3,020,000
      // both return 3,000,000, but only the first one posts; a read below the end resets the
      // count.
      this.clampCount += 1;
      // A seek is posted only when a range is set and g is non-null; SeekRunnable reads
      // playbackRange when it runs.
      if ((1 == this.clampCount) && (this.playbackRange != null) && (g != null)) {
        g.post(new SeekRunnable(this, position));
      }
    } else {
      this.clampCount = 0;
    }
    this.lastSystemTimeUs = nowUs;
    this.positionUs = position;
    return position;
  }

  // 0 steps through decoded frames; otherwise the value scales the clock (1.0 when not positive)
  @Override
  public void setPlaybackSpeed(float speed) throws m {
    boolean frameStep;
    if (0.0F == speed) {
      frameStep = true;
    } else {
      frameStep = false;
    }
    boolean changed;
    if (frameStep != this.frameStepMode) {
      changed = true;
    } else {
      changed = false;
    }
    // Switching frame-step mode on or off is refused while started; a new rate with the same mode
    // state is allowed.
    if ((this.started) && (changed)) {
      throw new m(ERROR_STEP_MODE_CHANGE_WHILE_STARTED);
    }

    this.frameStepMode = frameStep;
    double rate;
    // For example, 0 gives frame step at rate 1.0, 0.5 gives rate 0.5, and -1 gives normal mode at
    // rate 1.0.
    if (speed <= 0.0F) {
      rate = 1.0D;
    } else {
      rate = speed;
    }
    this.playbackRate = rate;
    // Entering step mode starts an empty queue, but stepping stays off until a surface message;
    // leaving it turns stepping off.
    if (this.frameStepMode) {
      // The queue is cleared only on entering step mode, not when a rate is sent again while step
      // mode is already on.
      if (changed) {
        if (this.pendingTimestamps == null) {
          this.pendingTimestamps = new TreeSet();
        }
        this.pendingTimestamps.clear();
      }
    }
    else
      this.offSurfaceActive = false;
  }

  @Override
  public void a(int messageType, Object message) throws m {
    // A 230 message without a SurfaceConfig is dropped, while 231 or 232 with the wrong payload
    // class falls through to the superclass.
    if (messageType == MSG_SET_OFF_SURFACE) {
      if ((message instanceof SurfaceConfig)) {
        GifCookOffSurface previousSurface = this.offSurface;
        SurfaceConfig config = (SurfaceConfig)message;
        this.offSurface = new GifCookOffSurface(config);

        message = this.offSurface;
        if (message == null) {
          message = null;
        } else {
          message = this.offSurface.getSurface();
        }
        // The new surface is given to the superclass as message type 1 before the old one is
        // released.
        super.a(1, message);
        if (previousSurface != null) {
          previousSurface.release();
        }

        // Stepping needs both a surface and frame-step mode; its clock restarts at 0.
        boolean active = this.frameStepMode;
        if ((this.offSurface != null) && (active)) {
          active = true;
        } else {
          active = false;
        }
        this.offSurfaceActive = active;
        if (this.offSurfaceActive) {
          this.positionUs = 0L;
        }
      }
    } else if ((messageType == MSG_SET_PLAYBACK_RANGE) && ((message instanceof PlaybackRange))) {
      setPlaybackRange((PlaybackRange)message);
    } else if ((MSG_SET_PLAYBACK_SPEED == messageType) && ((message instanceof Float))) {
      setPlaybackSpeed(((Float)message).floatValue());
    } else {
      super.a(messageType, message);
      // Any plain type-1 message drops the off-screen surface and turns stepping off, after the
      // superclass has taken the new value.
      if (messageType == 1)
        releaseOffSurface();
    }
  }

  @Override
  protected void a(long timeUs, ByteBuffer buffer, int size,
      boolean sampleFlag) {
    if (this.offSurfaceActive) {
      // Each sample time is recorded only while stepping, and the TreeSet keeps a repeated time
      // once.
      this.pendingTimestamps.add(timeUs);
    }
  }

  @Override
  public void setPlaybackRange(PlaybackRange range) {
    // A null range is ignored and the previous range stays.
    if (range != null) {
      long start = range.getStartPositionUs();
      long end = range.getEndPositionUs();
      // A changed end resets the count, so the next time the clock reaches it a fresh seek is
      // posted.
      if (end != this.endPositionUs) {
        this.clampCount = 0;
      }
      this.startPositionUs = start;
      // For example, a SeekWindow end of -1 ms arrives as -1000 µs and is stored as no end.
      if (end <= 0L) {
        this.endPositionUs = Long.MAX_VALUE;
      } else {
        this.endPositionUs = end;
      }
      this.playbackRange = range;
    }
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  protected boolean a(long positionUs, long elapsedRealtimeUs,
      MediaCodec codec, ByteBuffer buffer,
      MediaCodec.BufferInfo bufferInfo, int bufferIndex,
      boolean shouldSkip) {
    // In step mode, buffers are drawn off-screen whatever positionUs is; when l() is true and v()
    // isn't 3, false is returned and the buffer is left untouched.
    if (this.offSurfaceActive)
      if (shouldSkip)
        a(codec, bufferIndex);
      else if (l()) {
        if (v() != 3)
          return false;
        renderWithOffSurface(codec, bufferIndex,
            bufferInfo.presentationTimeUs);
      } else {
        renderWithOffSurface(codec, bufferIndex,
            bufferInfo.presentationTimeUs);
      }
    else if (positionUs > this.endPositionUs)
      a(codec, bufferIndex);
    else {
      return super.a(positionUs, elapsedRealtimeUs, codec, buffer,
          bufferInfo, bufferIndex, shouldSkip);
    }
    return true;
  }

  @Override
  protected void c(long newPositionUs) throws m {
    // Resets both clocks to the new position and empties the step queue, so sample times from
    // before the jump are not stepped through.
    super.c(newPositionUs);
    this.lastSystemTimeUs = (1000L * SystemClock.elapsedRealtime());
    this.positionUs = newPositionUs;
    if (this.pendingTimestamps != null) {
      this.pendingTimestamps.clear();
    }
  }

  @Override
  protected boolean c() {
    if (!super.c()) {
      return false;
    }
    // In frame-step mode, true only once stepping is on.
    if (this.frameStepMode) {
      return this.offSurfaceActive;
    }

    return true;
  }

  @Override
  protected ai g() {
    // The renderer itself serves as the ai, so its own a() supplies positions.
    return this;
  }

  @Override
  protected void h() {
    super.h();
    // The base is reset on start, so time spent stopped is not added.
    this.started = true;
    this.lastSystemTimeUs = (1000L * SystemClock.elapsedRealtime());
  }

  @Override
  protected void i() {
    super.i();
    this.started = false;
  }

  @Override
  protected void q() {
    super.q();
    // This is done only when an off-screen surface is set and the sample source is an ag.
    if ((this.offSurface != null)
        && ((this.sampleSource instanceof ag))) {
      ((ag) this.sampleSource).c(this.startPositionUs);
    }
  }
}
