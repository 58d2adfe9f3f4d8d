/*
 * Adds the first column of each row as a string to the output list and always returns true.
 */
package daydream.core.data;

import android.database.Cursor;

import java.util.List;

/**
 * Collects the _data path of each row (column 0).
 */
class DataPathCollector implements GroupCallback {
    final FotoDirData owner;

    DataPathCollector(FotoDirData owner) {
        this.owner = owner;
    }

    @Override
    public boolean onRow(List out, int position, Cursor cursor) {
        out.add(cursor.getString(0));
        return true;
    }
}
