package daydream.core.cache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import daydream.core.data.Database;
import daydream.core.data.StorageDirManager;
import kr.co.torsafen.gifcook.ui.AppContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = CacheApp.class)
public class CacheAppTest {

    @Test
    public void makesEachServiceOnceAndHandsItOut() throws Exception {
        final CacheApp app = (CacheApp) RuntimeEnvironment.getApplication();
        assertSame(app, AppContext.getAppContext());
        assertSame(app.getSettings(), StorageDirManager.getInstance(app));
        assertSame(app.getDatabase(), Database.getInstance(app));
        assertTrue(new File(app.getExternalCacheDir(), "download").isDirectory() || app.getDownloadCache() != null);

        // Callers on several threads at once all get the same objects.
        ExecutorService pool = Executors.newFixedThreadPool(4);
        Callable<Object[]> get = new Callable<Object[]>() {
            public Object[] call() {
                return new Object[]{app.getDatabase(), app.getTaskExecutor(), app.getThumbnailLoader(),
                        app.getDownloadCache(), app.getSettings()};
            }
        };
        Future<Object[]> a = pool.submit(get);
        Future<Object[]> b = pool.submit(get);
        Object[] first = a.get();
        Object[] second = b.get();
        pool.shutdown();
        for (int i = 0; i < first.length; i++) {
            assertNotNull(first[i]);
            assertSame(first[i], second[i]);
            assertSame(first[i], get.call()[i]);
        }
        assertTrue(new File(app.getExternalCacheDir(), "download").isDirectory());
    }
}
