/*
 * Tests ImageCache and ThumbBitmapDrawable against real GIF files that are written to emulated
 * external storage and registered in a stub media provider. The cache test starts loading, polls
 * for listener events while idling the main looper, and checks that each slot of the window holds
 * the set's item at the same index. It then checks that adding a fourth file brings a new size and
 * a reload. The drawable test checks that setting a source decodes the file into the drawable, and
 * that BitmapDecoder then returns a grid-size thumbnail with the file's red pixels.
 */
package daydream.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import daydream.core.data.AbstractMediaSource;
import daydream.core.data.BitmapDecoder;
import daydream.core.data.CacheItem;
import daydream.core.data.Database;
import daydream.core.data.MediaItem;
import daydream.core.task.TaskExecutor;
import daydream.drawable.ThumbBitmapDrawable;
import kr.co.torsafen.host.MediaProviderStub;
import kr.co.torsafen.host.MediaScanStub;

@RunWith(RobolectricTestRunner.class)
@Config(application = CacheApp.class)
public class ImageCacheTest {
    private CacheApp app;
    private ContentResolver resolver;
    private File dir;

    @Before
    public void setUp() {
        app = (CacheApp) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // mkdirs returns false when the folder already exists, and that result is ignored.
        dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Fun");
        dir.mkdirs();
        // Registers the stub so that the resolver's media queries and the scan calls in gif reach
        // it.
        Robolectric.setupContentProvider(MediaProviderStub.class, MediaProviderStub.AUTHORITY);
    }

    /**
     * A red GIF of the grid thumbnail's size, scanned into the provider.
     */
    private void gif(String name) throws Exception {
        // Making the image exactly the target size lets the later width check compare against the
        // same value.
        int size = CacheItem.getTargetSize(CacheItem.TYPE_THUMBNAIL);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(java.awt.Color.RED);
        graphics.fillRect(0, 0, size, size);
        graphics.dispose();
        File file = new File(dir, name);
        // ImageIO encodes the solid red image as a GIF file before the scan reads it.
        ImageIO.write(image, "gif", file);
        MediaScanStub.scanFile(resolver, file);
    }

    private static void waitFor(List<String> events, String event) throws Exception {
        // Polls at most 500 times at 10 ms, about five seconds, and idles the main looper on each
        // pass so that events posted there are delivered.
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // When the wait runs out, the failure message lists the events seen so far.
        assertTrue(events + " has no " + event, events.contains(event));
    }

    @Test
    public void fillsItsWindowFromTheLoadThreadAndTellsItsListener() throws Exception {
        gif("a.gif");
        gif("b.gif");
        gif("c.gif");
        AbstractMediaSource set = Database.getInstance(app).getMediaSource("/local/image/all-item/1");
        final ArrayList<String> events = new ArrayList<>();
        // 7 comes back as the id in onSizeChanged, as the expected "7 size 3" shows.
        final ImageCache cache = new ImageCache(7, set, 50);
        cache.setListener(new CacheListener() {
            public void onSizeChanged(int id, int count) {
                events.add(id + " size " + count);
                // Setting the window position from inside the size callback happens before the
                // content event in the expected order.
                cache.setPosition(0);
            }
            public void onLoadingStarted(int id, long generation) { events.add("started"); }
            public void onLoadingFinished(int id, boolean failed, long generation) {
                events.add("finished " + failed);
            }
            public void onContentChanged(int id, int generation) { events.add("content"); }
        });

        cache.startLoading();
        waitFor(events, "content");
        waitFor(events, "finished false");
        // The expected order is: loading starts, the count of 3 arrives, content changes, then
        // loading finishes with failed false.
        assertEquals("[started, 7 size 3, content, finished false]", events.toString());
        assertEquals(3, cache.getTotalCount());
        for (int i = 0; i < 3; i++) {
            // Each cached slot must hold the same file as the set's item at that index, read here
            // one item at a time.
            assertEquals(set.getItems(i, 1).get(0).getFilePath(), cache.getCached(i).getFilePath());
        }

        // A new file in the set wakes the thread through the set's change listener.
        events.clear();
        gif("d.gif");
        // Waiting first for the new count and then for another finish ensures the reload is
        // complete before slot 3 is read.
        waitFor(events, "7 size 4");
        waitFor(events, "finished false");
        assertEquals(4, cache.getTotalCount());
        assertNotNull(cache.getCached(3));
        cache.destroy();
    }

    @Test
    public void drawableGetsTheThumbnailDecodedFromTheFileAndKeptOnDisk() throws Exception {
        // Paths hold their items weakly across tests: drop an earlier test's item of this path,
        // whose thumbnails go to that test's Application.
        System.gc();
        gif("a.gif");
        MediaItem item = (MediaItem) Database.getInstance(app)
                .getMediaSource("/local/image/all-item/1").getItems(0, 1).get(0);
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        ThumbBitmapDrawable drawable = new ThumbBitmapDrawable(app, null);
        drawable.setCallback(new Drawable.Callback() {
            public void invalidateDrawable(Drawable who) { }
            // A scheduleDrawable call serves as the signal that loading has finished. The list is
            // synchronized because that call may come from another thread.
            public void scheduleDrawable(Drawable who, Runnable what, long when) { events.add("loaded"); }
            public void unscheduleDrawable(Drawable who, Runnable what) { }
        });
        // Before any bitmap is attached, the drawable reports TRANSLUCENT.
        assertEquals(PixelFormat.TRANSLUCENT, drawable.getOpacity());

        drawable.setSource(item);
        waitFor(events, "loaded");
        // The opaque GIF's bitmap now backs the drawable.
        assertEquals(PixelFormat.OPAQUE, drawable.getOpacity());
        // Asks the decoder for the item's grid thumbnail, identified by its source and
        // modification date. It must come back at the target width.
        Bitmap kept = BitmapDecoder.decodeThumbnail(app, TaskExecutor.NEVER_CANCELLED, item.getSource(),
                item.dateModified, CacheItem.TYPE_THUMBNAIL);
        assertEquals(CacheItem.getTargetSize(CacheItem.TYPE_THUMBNAIL), kept.getWidth());
        // A pixel inside the image. The all-red fill must read with red above 240 and green below
        // 16, which leaves room for small changes in decoding.
        int pixel = kept.getPixel(100, 100);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 240 && Color.green(pixel) < 16);
    }
}
