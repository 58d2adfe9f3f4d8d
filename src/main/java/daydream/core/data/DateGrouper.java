/*
 * Rebuilds the day groups of a sorted source whenever its version moves, reading each row's time
 * through a callback and closing the groups with finish.
 */
package daydream.core.data;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

/**
 * Groups a source sorted by a time column into days. The column holds milliseconds unless
 * setUnit says otherwise (date_added holds seconds). A day opens a group in either direction, so
 * asc needs no handling here.
 */
public class DateGrouper extends Sorter {
    TimeUnit unit = TimeUnit.MILLISECONDS;

    public DateGrouper(boolean asc) {
    }

    public void setUnit(TimeUnit timeUnit) {
        unit = timeUnit;
    }

    @Override
    public void load(AbstractMediaSource mediaSource) {
        // A version of 0 means nothing was loaded yet; otherwise an unchanged source version skips
        // the rebuild.
        if (mediaSource != null && (version == 0 || mediaSource.getVersion() != version)) {
            int length = mediaSource.getCount();
            version = mediaSource.getVersion();
            // Headers are reset before the length check, so an empty source ends with no groups.
            headers = new LinkedList<GroupHeader>();
            if (length > 0) {
                if (projection == null) projection = new String[]{"datetaken"};
                mapping = new int[length];
                mediaSource.queryRange(0, length, projection, new DateGroupCallback(this));
                finish();
            }
        }
    }
}
