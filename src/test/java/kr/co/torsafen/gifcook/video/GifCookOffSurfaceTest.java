package kr.co.torsafen.gifcook.video;

import static kr.co.torsafen.gifcook.player.VideoPlayerTest.copyVideo;
import static kr.co.torsafen.gifcook.player.VideoPlayerTest.waitFor;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.torsafen.gifcook.player.ExtractorRendererBuilder;
import kr.co.torsafen.gifcook.player.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GifCookOffSurfaceTest {
    @Test
    public void frameBufferHoldsTheDrawnFrameWithTheOverlayBlended() throws Exception {
        VideoPlayer player = new VideoPlayer(new ExtractorRendererBuilder(RuntimeEnvironment.getApplication(),
                "GIFcook", copyVideo(), 9));
        player.release();
        waitFor(null, () -> player.getPlaybackState() == VideoPlayer.STATE_READY);

        Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Object unsafe = field.get(null);
        Method getInt = unsafe.getClass().getMethod("getInt", long.class);
        // Per frame time: the RGBA bytes of the top-left pixel (under the overlay) and the bottom-right one.
        Map<Long, String> frames = new ConcurrentHashMap<>();
        SurfaceConfig config = new SurfaceConfig(32, 24, new FrameListener() {
            public void onFrame(long address, int size, long timeUs, int id) {
                try {
                    frames.put(timeUs, String.format("%08x %08x", Integer.reverseBytes((int) getInt.invoke(unsafe, address)),
                            Integer.reverseBytes((int) getInt.invoke(unsafe, address + size - 4))));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }

            public boolean onFrameReady(long timeUs, int id) {
                return true;
            }
        });
        config.planes = new int[32 * 24];
        config.planes[0] = 0x80ffffff;

        // As the editor records a range: paused, speed 0 (stepping), the range, the off-screen surface, play.
        player.setPlayWhenReady(false);
        player.setPlaybackSpeed(0f);
        player.setPlaybackRange(0, 2000);
        player.setVideoClipEnabled(false, config);
        player.seekTo(0);
        player.setPlayWhenReady(true);
        waitFor(null, () -> player.getPlaybackState() == VideoPlayer.STATE_ENDED);

        assertEquals(20, frames.size());
        assertEquals("ff8080ff ff0000ff", frames.get(500000L));
        assertEquals("8080ffff 0000ffff", frames.get(1500000L));
        player.clearSurface();
        player.reset();
    }
}
