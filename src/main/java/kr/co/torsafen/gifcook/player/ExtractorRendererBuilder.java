/*
 * Builds the renderer array for a VideoPlayer from one Uri and a bit set of flags. buildRenderers
 * picks one sample source, either z or aa reading through an s data source, and shares it among
 * the video, audio and text renderers it creates for the track bits that are set. It then hands
 * the array to player.setRenderers, which replaces null slots with placeholder renderers. The
 * metadata slot is always left null here. setVideoClipAndStart stores a SurfaceConfig for
 * getVideoClip to return, and it keeps one only when the GifCook video bit is set.
 */
package kr.co.torsafen.gifcook.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.aa;
import com.google.android.exoplayer.aj;
import com.google.android.exoplayer.ao;
import com.google.android.exoplayer.bd;
import com.google.android.exoplayer.bm;
import com.google.android.exoplayer.bw;
import com.google.android.exoplayer.j.s;
import com.google.android.exoplayer.z;

import kr.co.torsafen.gifcook.video.SurfaceConfig;

public class ExtractorRendererBuilder implements RendererBuilder {
    /**
     * Each flag is a distinct bit, so they combine with OR: for example VIDEO | AUDIO = 0x0003
     * builds a video and an audio renderer and no text renderer.
     */
    public static final int TRACK_FLAG_VIDEO = 0x0001;
    public static final int TRACK_FLAG_AUDIO = 0x0002;
    public static final int TRACK_FLAG_TEXT = 0x0004;
    public static final int TRACK_FLAG_GIFCOOK_VIDEO = 0x0008;
    public static final int FLAG_SIMPLE_SOURCE = 0x0010;
    /**
     * 64 * 1024 = 65536, passed to the allocator's constructor on every build.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int RESERVED_FLAG = 0x0100;
    private final Context context;
    private final String userAgent;
    private final Uri uri;
    private final int flags;
    /**
     * -1 means no start position; setVideoClipAndStart maps any position of zero or below to it.
     */
    private long startPosition = -1;
    private SurfaceConfig videoClip;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri, int flags) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
        this.flags = flags;
    }

    /**
     * Returns null until setVideoClipAndStart has been called on a builder whose flags include
     * TRACK_FLAG_GIFCOOK_VIDEO.
     */
    public SurfaceConfig getVideoClip() {
        return videoClip;
    }

    @Override
    public void buildRenderers(VideoPlayer player) {
        // A new allocator, source and renderers are made on every build. VideoPlayer.prepare
        // calls this again, so each prepare rebuilds them.
        com.google.android.exoplayer.j.o allocator = new com.google.android.exoplayer.j.o(BUFFER_SEGMENT_SIZE);
        // The player's handler carries source and renderer events back to the player, and its
        // looper also drives the text renderer.
        Handler handler = player.getHandler();

        bm sampleSource;
        // The masked test is true only when the bit is set: flags 0x0013 & 0x0010 gives 0x0010,
        // while 0x0003 gives 0.
        if (FLAG_SIMPLE_SOURCE == (flags & FLAG_SIMPLE_SOURCE)) {
            sampleSource = new z(context, uri, null);
        } else {
            s dataSource = new s(context, null, userAgent);
            // Only this branch uses the allocator; the simple source gets none. The player is
            // passed as the event listener.
            sampleSource = new aa(uri, dataSource, allocator, 0x1000000, handler, player, 0);
        }

        bd videoRenderer = null;
        // Flags 0x0009 give a GifCookVideoRenderer and 0x0001 give a plain bd, while 0x0008 alone
        // gives no video renderer at all.
        if (TRACK_FLAG_VIDEO == (flags & TRACK_FLAG_VIDEO)) {
            // The GifCook video flag only matters when TRACK_FLAG_VIDEO is also set.
            videoRenderer = (TRACK_FLAG_GIFCOOK_VIDEO == (flags & TRACK_FLAG_GIFCOOK_VIDEO) ?
                    new GifCookVideoRenderer(context, sampleSource, ao.a, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, handler, player, 50)
                    : new bd(context, sampleSource, ao.a, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, handler, player, 50));
        }

        aj audioRenderer = null;
        if (TRACK_FLAG_AUDIO == (flags & TRACK_FLAG_AUDIO)) {
            // Uses the same sample source as the video renderer, so both read their tracks from
            // one source.
            audioRenderer = new aj(sampleSource, ao.a, null, true, handler, player,
                    com.google.android.exoplayer.a.a.a(context), AudioManager.STREAM_MUSIC);
        }

        com.google.android.exoplayer.i.j textRenderer = null;
        if (TRACK_FLAG_TEXT == (flags & TRACK_FLAG_TEXT)) {
            textRenderer = new com.google.android.exoplayer.i.j(sampleSource, player, handler.getLooper());
        }

        // RENDERER_COUNT is 4, so there are four slots. The metadata slot at index 3 is never
        // filled here, and any slot whose track bit is clear stays null.
        bw[] renderers = new bw[VideoPlayer.RENDERER_COUNT];
        renderers[VideoPlayer.RENDERER_VIDEO] = videoRenderer;
        renderers[VideoPlayer.RENDERER_AUDIO] = audioRenderer;
        renderers[VideoPlayer.RENDERER_TEXT] = textRenderer;

        // No bandwidth meter is supplied.
        player.setRenderers(renderers, null);
    }

    /**
     * VideoPlayer.prepare and release call this. buildRenderers keeps no reference to the player,
     * so there is nothing to detach.
     */
    @Override
    public void detachPlayer() {
    }

    /**
     * A position of 0 or less becomes -1, and 1500 stays 1500. Without the GifCook bit the clip
     * argument is dropped and any earlier clip is kept.
     */
    public void setVideoClipAndStart(SurfaceConfig videoClip, long position) {
        // The clip is kept only with TRACK_FLAG_GIFCOOK_VIDEO.
        if (TRACK_FLAG_GIFCOOK_VIDEO == (flags & TRACK_FLAG_GIFCOOK_VIDEO)) {
            this.videoClip = videoClip;
        }
        startPosition = (position <= 0) ? -1 : position;
    }
}
