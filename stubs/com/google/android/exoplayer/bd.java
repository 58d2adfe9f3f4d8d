// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the video renderer. There is no MediaCodec here: it decodes the file's H.264 samples with jcodec, one at a time,
// and draws each rendered frame onto the output Surface, so that a SurfaceTexture behind it hears onFrameAvailable.
// The hooks keep their MediaCodec parameters: the codec passed is null, buffer index 0 is the decoded frame held.
package com.google.android.exoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

import org.jcodec.api.specific.AVCMP4Adaptor;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rect;
import org.jcodec.scale.ColorUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

public class bd extends bw {
    /**
     * The last frame drawn to an output Surface (ARGB, rows top to bottom) and its width. The host has no GPU
     * buffer queue behind a SurfaceTexture: the libEgn11 stand-in (stubs/native/egn11.c) reads the frame here.
     */
    static int[] surfacePixels;
    static int surfaceWidth;

    protected final Handler g;
    private final bh listener;
    private final aa source;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private DemuxerTrackMeta meta;
    private MediaFormat format;
    private Surface surface;
    private AVCMP4Adaptor decoder;
    private byte[][] buffers;
    private Picture output;
    private boolean decodeOnly;
    private boolean inputEnded;
    private boolean renderedFirstFrame;
    private boolean reportedSize;
    private boolean reportedDrawn;

    public bd(Context context, bm source, ao selector, int scalingMode) {
        this(context, source, selector, scalingMode, 0, null, null, 0);
    }

    public bd(Context context, bm source, ao selector, int scalingMode, long allowedJoiningTimeMs,
              Handler eventHandler, bh eventListener, int maxDroppedFrameCountToNotify) {
        this(context, source, selector, scalingMode, allowedJoiningTimeMs, null, false, eventHandler, eventListener,
                maxDroppedFrameCountToNotify);
    }

    /**
     * Only the source, handler and listener are kept; the scaling mode, joining time, DRM manager
     * and dropped-frame limit are ignored, though ExoPlayer's MediaCodecVideoTrackRenderer applies
     * each of them.
     */
    public bd(Context context, bm source, ao selector, int scalingMode, long allowedJoiningTimeMs,
              Object drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler,
              bh eventListener, int maxDroppedFrameCountToNotify) {
        this.source = (aa) source;
        this.g = eventHandler;
        this.listener = eventListener;
    }

    /** Type 1 sets the output Surface (null for none); the decoder starts again on the new one. */
    @Override
    public void a(int type, Object message) throws m {
        if (type == 1 && surface != message) {
            surface = (Surface) message;
            reportedDrawn = false;
            decoder = null;
            output = null;
            renderedFirstFrame = false;
        }
    }

    /** Called for each sample queued into the decoder. */
    protected void a(long presentationTimeUs, ByteBuffer buffer, int size, boolean encrypted) {
    }

    /** Called for each decoded frame; true when the buffer was released (rendered with c or skipped with a). */
    protected boolean a(long positionUs, long elapsedRealtimeUs, MediaCodec codec, ByteBuffer buffer,
                        MediaCodec.BufferInfo bufferInfo, int bufferIndex, boolean shouldSkip) {
        if (shouldSkip) {
            a(codec, bufferIndex);
            return true;
        }
        if (!renderedFirstFrame) {
            c(codec, bufferIndex);
            return true;
        }
        if (v() != 3) {
            return false;
        }
        long earlyUs = bufferInfo.presentationTimeUs - positionUs
                - (SystemClock.elapsedRealtime() * 1000 - elapsedRealtimeUs);
        // Late frames are dropped through the same release as skipped ones, and no count is kept,
        // so bh.a(count, elapsedMs) never fires, whereas ExoPlayer counts drops and reports them.
        if (earlyUs < -30000) {
            a(codec, bufferIndex);
            return true;
        }
        if (earlyUs < 30000) {
            c(codec, bufferIndex);
            return true;
        }
        return false;
    }

    /** Releases the frame without rendering it. */
    protected void a(MediaCodec codec, int index) {
        output = null;
    }

    /** Renders the frame to the output Surface now. */
    protected void c(MediaCodec codec, int index) {
        int w = format.width;
        int h = format.height;
        int[] pixels = toArgb(output, w, h);
        output = null;
        surfacePixels = pixels;
        surfaceWidth = w;
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888), 0, 0, null);
        surface.unlockCanvasAndPost(canvas);
        renderedFirstFrame = true;
        if (!reportedSize && g != null && listener != null) {
            // The size goes out once per renderer with a pixel ratio of 1, whereas ExoPlayer
            // reports onVideoSizeChanged again whenever the output format changes.
            g.post(() -> listener.a(format.width, format.height, format.rotationDegrees, 1f));
        }
        reportedSize = true;
        if (!reportedDrawn && g != null && listener != null) {
            Surface drawn = surface;
            g.post(() -> listener.a(drawn));
        }
        reportedDrawn = true;
    }

    /** Whether a frame was rendered since the last discontinuity or new Surface. */
    protected final boolean l() {
        return renderedFirstFrame;
    }

    @Override
    protected void c(long positionUs) throws m {
        output = null;
        inputEnded = false;
        renderedFirstFrame = false;
    }

    /** Whether the decoder may start now. */
    protected boolean c() {
        return format != null && surface != null && surface.isValid();
    }

    /** Called after the decoder (re)starts. */
    protected void q() {
    }

    @Override
    MediaFormat prepare() throws m {
        try {
            meta = source.open();
        } catch (IOException | RuntimeException e) {
            throw new m(e);
        }
        int rotation = meta.getOrientation() == null ? 0 : 90 * meta.getOrientation().ordinal();
        format = new MediaFormat(meta.getVideoCodecMeta().getSize().getWidth(),
                meta.getVideoCodecMeta().getSize().getHeight(), rotation, (long) (meta.getTotalDuration() * 1000000));
        return format;
    }

    @Override
    void seek(long positionUs) throws m {
        source.c(positionUs);
        super.seek(positionUs);
    }

    @Override
    void work(long positionUs, long elapsedRealtimeUs) throws m {
        if (decoder == null) {
            if (!c()) {
                return;
            }
            // Only H.264 is decoded, with jcodec on the CPU, while ExoPlayer's renderer uses a
            // MediaCodec chosen through the codec selector.
            decoder = new AVCMP4Adaptor(meta);
            buffers = decoder.allocatePicture();
            source.c(positionUs);
            q();
        }
        if (output == null && !inputEnded) {
            Packet sample;
            try {
                sample = source.read();
            } catch (IOException e) {
                throw new m(e);
            }
            if (sample == null) {
                inputEnded = true;
            } else {
                long timeUs = Math.round(sample.getPtsD() * 1000000);
                a(timeUs, sample.getData().duplicate(), sample.getData().remaining(), false);
                output = decoder.decodeFrame(sample, buffers);
                info.set(0, 0, timeUs, 0);
                decodeOnly = timeUs < source.decodeOnlyUntilUs;
            }
        }
        if (output != null) {
            a(positionUs, elapsedRealtimeUs, null, null, info, 0, decodeOnly);
        }
    }

    @Override
    boolean ended() {
        return inputEnded && output == null;
    }

    @Override
    void release() {
        decoder = null;
        output = null;
        source.close();
    }

    private static int[] toArgb(Picture picture, int w, int h) {
        Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
        byte[] data = rgb.getPlaneData(0);
        Rect crop = picture.getCrop();
        int x0 = crop == null ? 0 : crop.getX();
        int y0 = crop == null ? 0 : crop.getY();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0, i = ((y + y0) * picture.getWidth() + x0) * 3; x < w; x++, i += 3) {
                pixels[y * w + x] = 0xff000000 | (data[i] + 128) << 16 | (data[i + 1] + 128) << 8 | (data[i + 2] + 128);
            }
        }
        return pixels;
    }
}
