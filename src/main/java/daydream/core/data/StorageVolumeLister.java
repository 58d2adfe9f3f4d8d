/*
 * Builds the volume list from two sources. The first is the primary external storage, added only
 * when mounted. The second is the app's external files folders, one per volume, whose roots are
 * cut out of their paths. Each secondary volume gets the root's hash as its id and is checked for
 * being mounted, removable and writable.
 */
package daydream.core.data;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the mounted shared storage volumes, the primary one first. Each secondary volume holds
 * one of the app's external files folders, ".../Android/data/<package>/files" right below its
 * root.
 */
public class StorageVolumeLister {
    private static final String APP_DATA_DIR = File.separator + "Android" + File.separator + "data"
            + File.separator;

    public List listVolumes(Context context) {
        ArrayList<StorageVolume> list = new ArrayList<>(4);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            list.add(new StorageVolume(root, null, 0, true, false, new File(root).canWrite()));
        }
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        // Starts at 1 because the first folder is on the primary volume, which is handled above;
        // null entries are skipped.
        for (int i = 1; i < dirs.length; ++i) {
            File dir = dirs[i];
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(dir))) {
                continue;
            }
            String appPath = dir.getAbsolutePath();
            int cut = appPath.indexOf(APP_DATA_DIR);
            // Skips a path without the Android/data part (-1) or one that starts with it, which
            // would leave no root; "/storage/1234-5678/Android/data/pkg/files" gives the root
            // "/storage/1234-5678".
            if (cut <= 0) {
                continue;
            }
            String root = appPath.substring(0, cut);
            list.add(new StorageVolume(root, describe(context, dir), root.hashCode(), false,
                    isRemovable(dir), new File(root).canWrite()));
        }
        return list;
    }

    private static boolean isRemovable(File dir) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop there is no removable check for a single folder, so every secondary
            // volume counts as removable.
            return true;
        }
        try {
            return Environment.isExternalStorageRemovable(dir);
        } catch (IllegalArgumentException e) {
            // The platform throws this for a path on no known volume, and such a volume then
            // counts as not removable.
            return false;
        }
    }

    /**
     * The system's name for the volume, such as the SD card's brand, or null.
     */
    private static String describe(Context context, File dir) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            android.os.storage.StorageVolume volume = manager == null ? null : manager.getStorageVolume(dir);
            if (volume != null) {
                return volume.getDescription(context);
            }
        }
        return null;
    }
}
