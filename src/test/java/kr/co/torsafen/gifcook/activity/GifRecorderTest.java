/*
 * Robolectric tests for GifRecorder, which takes decoded frames inside a time range and writes
 * them as a GIF. They also cover GifExporter, which rewrites a recorded GIF with frame skipping,
 * speed and reverse, run through a CommandRunner. Frames come from EffectDrawableTest helpers at 4
 * bytes per pixel and are fed with onFrameReady and onFrame, timestamps in microseconds. Results
 * are read back with ImageIO. Done serves as both listener types and keeps the last path, progress
 * and result it is told.
 */
package kr.co.torsafen.gifcook.activity;

import static kr.co.torsafen.foto.scheduler.EffectDrawableTest.frame;
import static kr.co.torsafen.foto.scheduler.EffectDrawableTest.toNative;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import daydream.command.CommandListener;
import daydream.command.CommandRunner;
import daydream.core.task.CancelChecker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import kr.co.torsafen.gifcook.player.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GifRecorderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final int[] colors = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF};

    static class Done implements ExportListener, CommandListener {
        /**
         * The starting values mark "never called": "-" and -1 differ from what the tests expect
         * any callback to set.
         */
        String path = "-";
        int progress = -1;
        int result = -1;

        @Override public void onDone(String filePath, int closeResult) { path = filePath; }
        @Override public void onProgress(int percent) { progress = percent; }
        @Override public void onStateChanged(boolean encoding) { }
        @Override public void onStart(int runnerId) { }
        @Override public void onFinish(int runnerId, int result) { }
        @Override public void onStepDone(int index) { }
        @Override public void onItemDone(int id, int res, int pr) { }
        /**
         * The export reports its outcome here: args becomes the result and msg the output path.
         */
        @Override public void onItemTextDone(int id, int err, int args, String msg) { result = args; path = msg; }
        @Override public void onItemMessage(int id, int err, String msg) { }
        /**
         * Export progress arrives through err.
         */
        @Override public void onItemUpdated(int id, int err, int type) { progress = err; }
    }

    /** Each frame's top-left colour and delay, read with the JDK's GIF reader. */
    static String describe(String path) throws Exception {
        // Takes the first registered GIF reader. getNumImages(true) scans the whole file to count
        // frames.
        ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
        r.setInput(ImageIO.createImageInputStream(new File(path)));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < r.getNumImages(true); i++) {
            IIOMetadataNode gce = (IIOMetadataNode) ((IIOMetadataNode) r.getImageMetadata(i)
                    .getAsTree("javax_imageio_gif_image_1.0")).getElementsByTagName("GraphicControlExtension").item(0);
            // GIF delayTime is in hundredths of a second, so "8" means 80 ms. Only the top-left
            // pixel is read, masked to RGB.
            sb.append(String.format("%06x/%s ", r.read(i).getRGB(0, 0) & 0xFFFFFF, gce.getAttribute("delayTime")));
        }
        return sb.toString().trim();
    }

    /** Records colours[] at 40 ms steps into the range 500..1500 ms of a 2 s clip. */
    private GifRecorder record(File dir, Done done) throws Exception {
        // Arguments are the source path, the output folder, the clip duration, then the range
        // start and end in ms.
        GifRecorder rec = new GifRecorder(new File(dir, "clip.mp4").getPath(), dir.getPath(), 2000, 500, 1500);
        // The first two numbers give the frame size before rotation, and the last is the rotation
        // in degrees, as the orientation test shows.
        rec.configure(32, 16, 16, 0);
        rec.setSpeed(1f);
        assertEquals(0, rec.prepare(ctx));
        rec.start(new VideoPlayer(null), done);
        // 400000 µs is before the 500 ms start, so the frame is refused.
        assertFalse(rec.onFrameReady(400000, 0));
        for (int i = 0; i < colors.length; i++) {
            // Four frames at 500, 540, 580 and 620 ms, each accepted and then drawn.
            long pts = 500000 + 40000L * i;
            assertTrue(rec.onFrameReady(pts, 0));
            rec.onFrame(toNative(frame(16, 8, colors[i])), 16 * 8 * 4, pts, 0);
        }
        // A time not after the last frame is refused, and so is one past the 1500 ms end. The
        // recording has finished by the time record returns, since the listener already holds its
        // path.
        assertFalse(rec.onFrameReady(500000, 0));
        assertFalse(rec.onFrameReady(1500001, 0));
        return rec;
    }

    @Test
    public void recordWritesGifOfFramesInRange() throws Exception {
        Done done = new Done();
        GifRecorder rec = record(Files.createTempDirectory("rec").toFile(), done);
        assertEquals(rec.getPath(), done.path);
        // 12 equals 120 ms, from 500 to 620, out of the 1000 ms range.
        assertEquals(12, done.progress);
        // speed 1 doubles the 40 ms steps: 8/100 s
        assertEquals("ff0000/0 00ff00/8 0000ff/8 ffffff/8", describe(done.path));
    }

    @Test
    public void emptyRangeTakesTheFrameAtItsStart() throws Exception {
        File dir = Files.createTempDirectory("empty").toFile();
        GifRecorder rec = new GifRecorder(new File(dir, "clip.mp4").getPath(), dir.getPath(), 2000, 500, 500);
        rec.configure(16, 8, 16, 0);
        assertEquals(0, rec.prepare(ctx));
        Done done = new Done();
        rec.start(new VideoPlayer(null), done);
        // With start equal to end, the frame at exactly 500 ms is taken and the next is refused,
        // so the GIF holds that single frame.
        assertTrue(rec.onFrameReady(500000, 0));
        rec.onFrame(toNative(frame(16, 8, colors[0])), 16 * 8 * 4, 500000, 0);
        assertFalse(rec.onFrameReady(540000, 0));
        assertEquals("ff0000/0", describe(done.path));
    }

    @Test
    public void recordTurnsFramesToDisplayOrientation() throws Exception {
        File dir = Files.createTempDirectory("rot").toFile();
        GifRecorder rec = new GifRecorder(new File(dir, "clip.mp4").getPath(), dir.getPath(), 2000, 0, 1000);
        rec.configure(4, 2, 480, 90);
        assertEquals(0, rec.prepare(ctx));
        Done done = new Done();
        rec.start(new VideoPlayer(null), done);
        // left half red, right half blue; turned 90 degrees clockwise the red half is on top
        byte[] f = frame(4, 2, 0x0000FF);
        System.arraycopy(frame(2, 1, 0xFF0000), 0, f, 0, 8);
        System.arraycopy(frame(2, 1, 0xFF0000), 0, f, 16, 8);
        rec.onFrame(toNative(f), f.length, 0, 0);
        // notifyDone closes the GIF without waiting for the range end.
        rec.notifyDone();
        BufferedImage img = ImageIO.read(new File(done.path));
        // Turned a quarter, the 4 x 2 frame becomes 2 x 4.
        assertEquals(2, img.getWidth());
        assertEquals(4, img.getHeight());
        assertEquals(0xFF0000, img.getRGB(1, 1) & 0xFFFFFF);
        assertEquals(0x0000FF, img.getRGB(0, 2) & 0xFFFFFF);
    }

    /** Records the test clip in dir, then exports it through a CommandRunner as the save step does. */
    private Done export(File dir, int skip, float speed, boolean reverse, CancelChecker checker) throws Exception {
        GifRecorder rec = record(dir, new Done());
        // The exporter takes the recorded GIF and its frame list; skip and speed shape the output
        // timing.
        GifExporter saver = new GifExporter(new File(dir, "clip.mp4").getPath(), dir.getPath(), rec.getPath(), rec.getFrames(), skip, speed);
        saver.prepare(ctx, rec.frameIndexAt(-1), reverse);
        Done done = new Done();
        CommandRunner runner = new CommandRunner(done);
        runner.setStep(saver);
        runner.run(checker);
        // Idles the main looper after run, so anything posted there reaches Done before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return done;
    }

    @Test
    public void exportSkipsFoldsAndReverses() throws Exception {
        Done done = export(Files.createTempDirectory("exp").toFile(), 1, 2f, true, () -> false);
        assertEquals(0, done.result);
        assertTrue(done.progress > 0);
        // durations 0,8,8,8 with skip 1, speed 2: 0/4, (8+8)/4, then back 3 and 1
        assertEquals("ff0000/0 0000ff/4 ffffff/4 00ff00/4", describe(done.path));
    }

    @Test
    public void cancelledExportStopsAndFails() throws Exception {
        Done done = export(Files.createTempDirectory("cancel").toFile(), 0, 1f, false, () -> true);
        // A checker that always answers true cancels the export, reported as result -1.
        assertEquals(-1, done.result);
    }

    @Test
    public void errorPaths() throws Exception {
        File dir = Files.createTempDirectory("err").toFile();
        String src = new File(dir, "clip.mp4").getPath();
        GifRecorder noDir = new GifRecorder(src, new File(dir, "none").getPath(), 2000, 0, 1000);
        noDir.configure(16, 8, 480, 0);
        // prepare returns -110 when the output folder does not exist.
        assertEquals(-110, noDir.prepare(ctx));
        // never configured: the engine refuses a 0 x 0 frame
        assertEquals(-2, new GifRecorder(src, dir.getPath(), 2000, 0, 1000).prepare(ctx));
        // Prepared and started but given no frames: notifyDone leaves a file of at most 30 bytes
        // and passes a null path to onDone.
        GifRecorder empty = new GifRecorder(src, dir.getPath(), 2000, 0, 1000);
        empty.configure(16, 8, 480, 0);
        assertEquals(0, empty.prepare(ctx));
        Done done = new Done();
        empty.start(new VideoPlayer(null), done);
        empty.notifyDone();
        assertTrue(new File(empty.getPath()).length() <= 30);
        assertNull(done.path);
    }
}
