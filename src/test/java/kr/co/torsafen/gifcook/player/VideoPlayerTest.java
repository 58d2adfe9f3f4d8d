/*
 * Holds helpers that other tests import, plus two player tests. copyVideo puts a bundled clip into
 * the cache directory, writeVideo encodes a one-frame MP4 of any length with jcodec, and waitFor
 * advances both Robolectric's main looper and the player's looper. The first test runs VideoPlayer
 * end to end through ExtractorRendererBuilder, with a listener that records events in order and a
 * SurfaceTexture that counts rendered frames. The second feeds timestamps to GifCookVideoRenderer
 * directly and checks the values read back around a call to c(0).
 */
package kr.co.torsafen.gifcook.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.ao;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import kr.co.torsafen.gifcook.video.FrameListener;
import kr.co.torsafen.gifcook.video.SurfaceConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoPlayerTest {
    /**
     * red_blue.mp4: 2 s of 64x48 H.264 at 10 fps, red for the first second and blue for the next, made with
     * ffmpeg -f lavfi -i "color=c=red:s=64x48:r=10:d=1[a];color=c=blue:s=64x48:r=10:d=1[b];[a][b]concat=n=2:v=1:a=0"
     * -c:v libx264 -profile:v baseline -pix_fmt yuv420p -g 5 -bf 0 -an red_blue.mp4
     */
    public static Uri copyVideo() throws Exception {
        // Copied on every call, and REPLACE_EXISTING overwrites an earlier copy; if the resource
        // is missing from the classpath root, the null stream makes Files.copy throw.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red_blue.mp4");
        try (InputStream in = VideoPlayerTest.class.getResourceAsStream("/red_blue.mp4")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return Uri.fromFile(file);
    }

    /** Writes an MP4 whose one 16x16 H.264 frame lasts durationMs, as a device's scan would read it. */
    public static File writeVideo(File file, long durationMs) throws Exception {
        file.getParentFile().mkdirs();
        try (SeekableByteChannel out = NIOUtils.writableChannel(file)) {
            // A frame rate of 1000/durationMs frames per second makes the single frame last
            // durationMs: 1500 gives 1000/1500 fps, one frame of 1.5 s. The cast requires
            // durationMs to fit in an int.
            SequenceEncoder encoder = SequenceEncoder.createWithFps(out, new Rational(1000, (int) durationMs));
            // A blank 16x16 picture; only the frame's duration matters.
            encoder.encodeNativeFrame(Picture.create(16, 16, ColorSpace.RGB));
            // finish writes the container's index, so the file is complete only after this call.
            encoder.finish();
        }
        return file;
    }

    /**
     * Moves the clock on in 10 ms steps until done, running the main looper and, when given, the player's
     * thread (which else runs on its own) at each step.
     */
    public static void waitFor(Looper playback, BooleanSupplier done) throws InterruptedException {
        // Up to 1000 steps, each moving the main looper on 10 ms, draining the playback looper
        // when one is given, and sleeping 2 ms of real time so other threads can run.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (playback != null) {
                shadowOf(playback).idle();
            }
            Thread.sleep(2);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void preparesPlaysSeeksLoopsAndRendersFrames() throws Exception {
        VideoPlayer player = new VideoPlayer(new ExtractorRendererBuilder(RuntimeEnvironment.getApplication(),
                "GIFcook", copyVideo(), 9));
        List<String> events = new CopyOnWriteArrayList<>();
        player.addListener(new ExtendedVideoListener() {
            public void onPlayerPrepared(boolean playWhenReady, int playbackState) { events.add("prepared " + playbackState); }
            public void onLoopSeek() { events.add("loop"); }
            public void onVideoSizeChanged(int w, int h, int rotation, float ratio) { events.add(w + "x" + h); }
            public void onRenderedFirstFrame(Surface surface) { events.add("first frame"); }
            public void onVideoError(Exception e) { events.add("error " + e); }
            public void onPlayerStateChanged(boolean playing, int state) { events.add(playing + " " + state); }
        });
        // A one-element array, so the listener lambda can change the count.
        int[] frames = new int[1];
        SurfaceTexture texture = new SurfaceTexture(0);
        texture.setOnFrameAvailableListener(t -> frames[0]++);
        player.setSurface(new Surface(texture));
        player.prepare();
        player.setPlaybackSpeed(1);

        waitFor(player.getLooper(), () -> events.contains("first frame"));
        // The 2 s clip reports 2000 ms, and track 0 keeps its 64x48 size.
        assertEquals(2000, player.getDuration());
        MediaFormat format = player.getTrackFormat(0, 0);
        assertEquals(64, format.width);
        assertEquals(48, format.height);

        player.setPlayWhenReady(true);
        waitFor(player.getLooper(), () -> player.getCurrentPosition() >= 500);
        // At 10 fps, reaching 500 ms renders the frames at 0, 100, 200, 300, 400 and 500 ms, six
        // in all.
        assertEquals(6, frames[0]);

        player.seekTo(1200);
        // The position reports the seek target at once, before any frame at it is rendered.
        assertEquals(1200, player.getCurrentPosition());
        player.setPlaybackRange(1200, 1500);
        waitFor(player.getLooper(), () -> events.contains("loop"));
        // After the loop event, a position below 1300 shows playback has wrapped back toward the
        // start of the 1200 to 1500 range.
        waitFor(player.getLooper(), () -> player.getCurrentPosition() < 1300);

        player.setPlaybackRange(0, -1);
        // With the range set to 0 and -1, playback runs on until the listener reports state 5, by
        // then at 1800 ms or later.
        waitFor(player.getLooper(), () -> events.contains("true 5"));
        assertTrue(player.getCurrentPosition() >= 1800);
        // The whole event sequence must match in order, with exactly one loop.
        assertEquals(List.of("false 2", "false 4", "prepared 4", "64x48", "first frame", "true 4", "loop", "true 5"),
                events);
        assertTrue(frames[0] > 12);
        player.release();
    }

    @Test
    public void steppingClockForgetsQueuedTimesOnASeekBack() throws Exception {
        GifCookVideoRenderer renderer = new GifCookVideoRenderer(RuntimeEnvironment.getApplication(), null, ao.a, 1);
        renderer.setPlaybackSpeed(0f);
        renderer.a(230, new SurfaceConfig(4, 4, new FrameListener() {
            public void onFrame(long data, int size, long timeUs, int id) { }
            public boolean onFrameReady(long timeUs, int id) { return true; }
        }));
        renderer.h();
        // Two calls, at 500000 and 540000, 40000 apart.
        for (long t = 500000; t <= 540000; t += 40000) renderer.a(t, null, 0, false);
        assertEquals(500000, renderer.a());
        renderer.c(0);
        assertEquals(1, renderer.a());
        renderer.a(40000, null, 0, false);
        assertEquals(40000, renderer.a());
        renderer.a(1, null);
    }
}
