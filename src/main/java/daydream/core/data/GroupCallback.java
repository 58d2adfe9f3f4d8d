/*
 * Declares only onRow, whose out list collects what the implementation reads from each cursor row.
 */
package daydream.core.data;

import android.database.Cursor;

import java.util.List;

/**
 * Receives each cursor row of AbstractMediaSource.queryRange, with the row's absolute position in
 * the sorted source, and adds what it reads to the result list.
 */
public interface GroupCallback {
    boolean onRow(List out, int position, Cursor cursor);
}
