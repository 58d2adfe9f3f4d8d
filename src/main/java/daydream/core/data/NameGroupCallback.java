/*
 * Cursor callback that adds one name per row, taken from column 0 with the grouper's prefix
 * stripped.
 */
package daydream.core.data;

import android.database.Cursor;

import java.util.List;

/**
 * 收集每行显示名称（已去掉前缀）的游标回调实现.
 */
class NameGroupCallback implements GroupCallback {
    final NameGrouper grouper;
    private String lastName;

    NameGroupCallback(NameGrouper g) {
        grouper = g;
        lastName = " ";
    }

    @Override
    public boolean onRow(List list, int wholeSetIndex, Cursor cursor) {
        if (!cursor.isNull(0)) {
            lastName = grouper.stripPrefix(cursor.getString(0));
        }
        // A null name repeats the previous row's name, or a single space before any row, so the
        // list stays one entry per row.
        list.add(lastName);
        return true;
    }
}
