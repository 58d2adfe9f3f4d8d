/*
 * Describes one folder as a Parcelable value, with helpers that pick the entry whose volume
 * contains a file and that compare folder paths loosely. The volume path is optional: it is set
 * explicitly or copied from a base entry, and without it findMatching passes the entry over.
 */
package daydream.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import daydream.core.common.AppInitializer;
import daydream.core.util.CoreUtils;

/**
 * A destination folder: its path, its MediaStore bucket id and the path of the volume holding it.
 * Travels in bundles under "bndl.dest.dinfo".
 */
public class FotoDirInfo implements Parcelable {
    public static final Parcelable.Creator CREATOR = new FotoDirInfoCreator();

    private String path;
    private int bucketId;
    private String volumePath;

    public FotoDirInfo(String path) {
        // The bucket id comes from AppInitializer.getBucketId, and volumePath stays null.
        this(path, AppInitializer.getBucketId(path));
    }

    public FotoDirInfo(String path, int bucketId) {
        this.path = path;
        this.bucketId = bucketId;
    }

    /**
     * Another folder on the same volume as base.
     */
    public FotoDirInfo(String path, FotoDirInfo base) {
        this(path);
        if (base != null) {
            volumePath = base.volumePath;
        }
    }

    /**
     * Fields are read in the order writeToParcel writes them: path, bucket id, volume path.
     */
    protected FotoDirInfo(Parcel in) {
        path = in.readString();
        bucketId = in.readInt();
        volumePath = in.readString();
    }

    /**
     * The entry whose volume holds filePath, or null.
     */
    public static FotoDirInfo findMatching(FotoDirInfo[] list, String filePath) {
        if (list != null && !TextUtils.isEmpty(filePath)) {
            for (FotoDirInfo info : list) {
                // Null entries and entries without a volume path are skipped; the first match
                // wins.
                String volume = info == null ? null
                        : CoreUtils.ensureTrailingSeparator(info.volumePath);
                // The trailing separator keeps volume "/storage/card" from matching
                // "/storage/cardX/a.jpg"; case is ignored, so "/Storage/card/a.jpg" still matches.
                if (!TextUtils.isEmpty(volume)
                        && filePath.regionMatches(true, 0, volume, 0, volume.length())) {
                    return info;
                }
            }
        }
        return null;
    }

    public String getPath() {
        return path;
    }

    public int getBucketId() {
        return bucketId;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(path);
    }

    /**
     * A trailing separator and the letter case are ignored.
     */
    public boolean matchesPath(String other) {
        // For example "/a/B" matches "/a/b/"; an empty path never matches anything.
        return isValid() && !TextUtils.isEmpty(other)
                && CoreUtils.ensureTrailingSeparator(path)
                .equalsIgnoreCase(CoreUtils.ensureTrailingSeparator(other));
    }

    public void setVolumePath(String volumePath) {
        this.volumePath = volumePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; a subclass appends its own fields after
        // these.
        dest.writeString(path);
        dest.writeInt(bucketId);
        dest.writeString(volumePath);
    }
}
