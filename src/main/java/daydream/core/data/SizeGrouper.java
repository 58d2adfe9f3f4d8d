/*
 * Groups media items into file-size buckets whose lower bounds are SIZE_BOUNDS, and formats those
 * bounds for labels. load() reads the size column through SizeGroupCallback, which fills headers
 * and mapping, then calls finish().
 */
package daydream.core.data;

import android.content.Context;

import java.util.LinkedList;

import kr.co.torsafen.gifcook.R;

public class SizeGrouper extends Sorter {
    private static final long KB_BYTES = 1024;
    private static final long MB_BYTES = 1024 * KB_BYTES;
    private static final long GB_BYTES = 1024 * MB_BYTES;
    static final long[] SIZE_BOUNDS = {
            0, 500 * KB_BYTES, MB_BYTES, 5 * MB_BYTES, 10 * MB_BYTES,
            50 * MB_BYTES, 100 * MB_BYTES, GB_BYTES, 2 * GB_BYTES,
            4L * GB_BYTES,
    };
    String belowLabel;
    String aboveLabel;
    String betweenLabel;
    boolean ascending;

    public SizeGrouper(boolean asc) {
        ascending = asc;
    }

    final String formatSize(int idx) {
        long size = SIZE_BOUNDS[idx];
        // Uses the largest unit the bound reaches, in whole units: 500*1024 gives "500KB",
        // 4*GB_BYTES gives "4GB", and bound 0 gives "0KB".
        if (size >= GB_BYTES) {
            return (size / GB_BYTES) + "GB";
        } else if (size >= MB_BYTES) {
            return (size / MB_BYTES) + "MB";
        } else {
            return (size / KB_BYTES) + "KB";
        }
    }

    @Override
    public void loadStrings(Context context) {
        if (context != null) {
            belowLabel = context.getString(R.string.size_below);
            aboveLabel = context.getString(R.string.size_above);
            betweenLabel = context.getString(R.string.size_between);
        }
    }

    @Override
    public void load(AbstractMediaSource mediaSource) {
        // A version of 0 forces a load even if the source also reports version 0.
        if (mediaSource != null && (version == 0 || mediaSource.getVersion() != version)) {
            // 清除桶
            int length = mediaSource.getCount();
            version = mediaSource.getVersion();
            headers = new LinkedList<GroupHeader>();
            if (length > 0) {
                if (projection == null) projection = new String[]{"_size"};
                mapping = new int[length];
                // Descending starts the callback at the last bucket, where the first test is a
                // size above 4GB; ascending starts at bucket 0.
                int startIdx = ascending ? 0 : SIZE_BOUNDS.length - 1;
                mediaSource
                        .queryRange(0, length, projection, new SizeGroupCallback(this, startIdx));
                finish();
            }
        }
    }

}
