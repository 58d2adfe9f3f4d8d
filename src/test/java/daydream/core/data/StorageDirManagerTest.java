/*
 * Drives StorageDirManager against Robolectric's mounted primary volume. After a reload it checks
 * the listed volumes, the app folders under Pictures and how output folders resolve. It then
 * writes files there through PendingFileTransfer.openOutputDescriptor and removes them with
 * deleteFiles and deleteDir. The steps share one manager and one output folder, so they must run
 * in this order: the descriptor checks need the folder that resolveDirPath made, and the delete
 * checks expect exactly the files those writes left.
 */
package daydream.core.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import daydream.core.cache.CacheApp;
import daydream.core.util.NameRef;
import kr.co.torsafen.gifcook.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = CacheApp.class)
public class StorageDirManagerTest {

    @Test
    public void givesTheAppFoldersOfThePrimaryVolumeAndCreatesOutputFilesThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StorageDirManager manager = StorageDirManager.getInstance(app);
        // The state is set after getInstance but before reload, so the reload reads the volume as
        // mounted; reload returns the version counter raised by one.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int version = StorageDirManager.getVersion();
        assertEquals(version + 1, manager.reload(app));
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        ArrayList<String> labels = new ArrayList<>();
        // Only the primary root is listed, so labels gets one entry, and getExternalPath is null
        // because no removable volume is set up.
        assertEquals(Arrays.asList(root), manager.getPaths(labels));
        assertEquals(Arrays.asList(app.getString(R.string.internal_storage)), labels);
        assertEquals(null, manager.getExternalPath());

        // The app's folders live in the primary volume's Pictures folder and are made on reload.
        String gifcook = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + "/GIFcook/";
        FotoDirInfo[] roots = manager.getDirInfos(FotoDirType.FOTO_ROOT, true);
        assertEquals(1, roots.length);
        assertEquals(gifcook, roots[0].getPath());
        assertEquals(gifcook + ".hide/", manager.getDirInfos(FotoDirType.FOTO_HIDDEN, true)[0].getPath());
        assertEquals(new HashSet<>(Arrays.asList(gifcook)), manager.getDirSet(FotoDirType.FOTO_ROOT, false));
        assertTrue(new File(gifcook + "Trash").isDirectory());
        // findMatching gives the single root even for a file under DCIM, outside GIFcook;
        // getDirInfo below likewise puts the named folder under GIFcook, without a trailing
        // separator.
        assertEquals(roots[0], FotoDirInfo.findMatching(roots, root + "/DCIM/v.mp4"));
        assertEquals(gifcook + "Trip", manager.getDirInfo(FotoDirType.FOTO_ROOT, app, null,
                root + "/DCIM/v.mp4", "Trip", true).getPath());
        String out = gifcook + "out";
        // resolveDirPath gives back the same path and also creates the folder, which the writes
        // below need.
        assertEquals(out, manager.resolveDirPath(out));
        assertTrue(new File(out).isDirectory());

        // A taken name gets a unique one.
        NameRef name = new NameRef();
        // The same NameRef receives the chosen path on each pass: the first call gets a.gif, and
        // the second finds it taken and gets a(1).gif; each file holds the three bytes written.
        for (String expected : new String[]{out + "/a.gif", out + "/a(1).gif"}) {
            ParcelFileDescriptor fd = PendingFileTransfer.openOutputDescriptor(app, out + "/a.gif",
                    "image/gif", name);
            FileOutputStream stream = new FileOutputStream(fd.getFileDescriptor());
            stream.write(new byte[]{'G', 'I', 'F'});
            // Closing the stream closes the descriptor.
            stream.close();
            assertEquals(expected, name.name);
            assertEquals(3, new File(expected).length());
        }

        // A dot in a folder's name or at the start of a file's name is no extension.
        for (String taken : new String[]{gifcook + ".hide/clip", out + "/.clip"}) {
            new File(taken).createNewFile();
            PendingFileTransfer.openOutputDescriptor(app, taken, "image/gif", name).close();
            assertEquals(taken + "(1).gif", name.name);
            new File(taken).delete();
            new File(name.name).delete();
        }

        // Empty entries are dropped, a missing file counts as deleted.
        List<String> files = new ArrayList<>(Arrays.asList(out + "/a.gif", "", out + "/a(1).gif",
                out + "/gone.gif"));
        assertEquals(3, manager.deleteFiles(files));
        assertArrayEquals(new String[0], new File(out).list());
        assertFalse(manager.deleteDir(new File(gifcook + "none"), false));
    }
}
