/*
 * Picks a cache directory for a named DiskStore and opens the store there with the given entry and
 * byte limits and version.
 */
package daydream.core.common;

import android.content.Context;

import java.io.File;

import daydream.core.util.DiskStore;

public class DiskStoreFactory {

    /**
     * Opens the store called name under the app's cache folder, the external one when it exists.
     * A store written with another version starts empty.
     */
    public static DiskStore create(Context context, String name, int maxEntries, int maxBytes, int version) {
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache directory is used instead.
        File dir = context.getExternalCacheDir();
        if (dir == null)
            dir = context.getCacheDir();
        return new DiskStore(new File(dir, name), maxEntries, maxBytes, version);
    }
}
