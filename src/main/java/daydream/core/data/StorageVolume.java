/*
 * Describes one storage volume by its root path. Equality and hash use only that path, so two
 * entries for the same root count as one whatever their label or flags.
 */
package daydream.core.data;

import android.text.TextUtils;

import daydream.core.util.CoreUtils;

/**
 * One mounted storage volume (primary, SD card, USB) and the app's folder locations on it,
 * indexed by FotoDirType ordinal.
 */
public class StorageVolume {
    public final String path;
    public String label;
    public final int id;
    public final boolean primary;
    public final boolean external;
    public final boolean writable;
    /**
     * One slot for each FotoDirType ordinal, null until filled.
     */
    public final FotoDirLocation[] locations = new FotoDirLocation[FotoDirType.count()];

    public StorageVolume(String path, String label, int id, boolean primary, boolean external,
                         boolean writable) {
        this.path = path;
        this.label = label;
        this.id = id;
        this.primary = primary;
        this.external = external;
        this.writable = writable;
    }

    public String getPath() {
        return path;
    }

    /**
     * True for the volume root itself and anything below it; the letter case is ignored.
     */
    public boolean contains(String filePath) {
        if (TextUtils.isEmpty(path) || filePath == null) {
            return false;
        }
        // Both sides get a trailing separator, so the root itself matches and a sibling with a
        // longer name does not: root "/storage/sd" contains "/storage/sd/a.gif" but not
        // "/storage/sdcard/a.gif".
        String root = CoreUtils.ensureTrailingSeparator(path);
        return CoreUtils.ensureTrailingSeparator(filePath)
                .regionMatches(true, 0, root, 0, root.length());
    }

    public String getDescription() {
        // Falls back to the path when the label is null or empty.
        return TextUtils.isEmpty(label) ? path : label;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageVolume && TextUtils.equals(path, ((StorageVolume) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
