/*
 * Encodes five solid-colour 16×8 frames with EgnInfo into a temporary GIF, then plays it in an
 * EffectDrawable with frame skip, speed and reverse set. It first steps the drawable by hand
 * through task.run() to check the frame, delay and pixel colour. Then it lets the drawable animate
 * on its executor and uses the times recorded by the overridden advance to check that the ticks
 * follow the same cycle and wait out each step's delay.
 */
package kr.co.torsafen.foto.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EffectDrawableTest {

    /** Copies an RGBA frame to native memory and returns its address, as GifCookOffSurface does. */
    public static long toNative(byte[] data) throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object u = f.get(null);
        long addr = (Long) u.getClass().getMethod("allocateMemory", long.class).invoke(u, (long) data.length);
        for (int i = 0; i < data.length; i++) {
            u.getClass().getMethod("putByte", long.class, byte.class).invoke(u, addr + i, data[i]);
        }
        return addr;
    }

    /**
     * Builds w*h pixels of four bytes each: red, green and blue from rgb, and alpha 0xFF; a 16×8
     * frame is 512 bytes.
     */
    public static byte[] frame(int w, int h, int rgb) {
        byte[] b = new byte[w * h * 4];
        for (int i = 0; i < b.length; i += 4) {
            b[i] = (byte) (rgb >> 16);
            b[i + 1] = (byte) (rgb >> 8);
            b[i + 2] = (byte) rgb;
            b[i + 3] = (byte) 0xFF;
        }
        return b;
    }

    /** Preview: skip 1, speed 2 and reverse give GifExporter's order and delays. */
    @Test
    public void previewStepsLikeExport() throws Exception {
        File file = File.createTempFile("preview", ".gif");
        int[] colors = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF, 0x000000};
        EgnInfo engine = new EgnInfo();
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY);
        assertEquals(true, engine.open(RuntimeEnvironment.getApplication(), pfd, 16, 8, 0));
        List<FrameEntry> entries = new ArrayList<FrameEntry>();
        for (int i = 0; i < colors.length; i++) {
            // Frame i gets a duration of 4 + 2i, that is 4, 6, 8, 10 and 12, which the delay
            // arithmetic below works from.
            entries.add(engine.encodeFrame(toNative(frame(16, 8, colors[i])), 16 * 8 * 4, 4 + 2 * i, 1000L * i));
        }
        assertEquals(0, engine.close());

        // Each step shown: the time, frame and delay.
        final List<long[]> shown = new CopyOnWriteArrayList<long[]>();
        EffectDrawable d = new EffectDrawable(file.getPath()) {
            @Override
            boolean advance() throws IOException {
                boolean drawn = super.advance();
                shown.add(new long[]{System.nanoTime() / 1000000, getCurrentFrame(), getDelay()});
                return drawn;
            }
        };
        // Waiting on an empty task's future holds back the settings below until SchedulerExecutor
        // has reached that task.
        d.stopAnimation();
        SchedulerExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        d.setSegments(entries);
        d.setFrameSkip(1);
        d.setSpeedFactor(2f);
        d.setReverse(true);
        // durations 4,6,8,10,12: (4)/4, (8+6)/4, (12+10)/4, back (12)/4, (8+10)/4, then again.
        int[][] expected = {{0, 10}, {2, 30}, {4, 50}, {4, 30}, {2, 40}, {0, 10}};
        for (int[] e : expected) {
            d.task.run();
            assertEquals(e[0], d.getCurrentFrame());
            assertEquals(e[1], d.getDelay());
            assertEquals(0xFF000000 | colors[e[0]], d.bitmap.getPixel(15, 7));
        }

        // Played on the executor, after setVisible(true, true) and after a hide and show alike, one
        // chain of ticks shows each step of that order for its own delay.
        d.setAnimating(true);
        for (int round = 0; round < 2; round++) {
            if (round == 0) {
                d.setVisible(true, true);
            } else {
                d.setVisible(false, false);
                d.setVisible(true, false);
            }
            shown.clear();
            Thread.sleep(400);
            List<long[]> steps = new ArrayList<long[]>(shown);
            // One cycle lasts 10+30+50+30+40 = 160 ms, so 400 ms holds more than two cycles, and
            // five steps is a loose lower bound.
            assertTrue(steps.size() >= 5);
            for (int k = 2; k < steps.size(); k++) {
                long[] last = steps.get(k - 1), next = steps.get(k);
                int at = 0;
                while (expected[at][0] != last[1] || expected[at][1] != last[2]) at++;
                assertEquals(expected[(at + 1) % 5][0], next[1]);
                assertEquals(expected[(at + 1) % 5][1], next[2]);
                assertTrue(next[0] - last[0] >= last[2] - 1);
            }
        }
        d.recycle();
    }
}
