/*
 * Assigns rows, in cursor order, to date groups on the grouper: each new day opens a header, and
 * every position is recorded both in its header and in the grouper's position-to-group mapping.
 * State carries over between calls, so rows must arrive in order, and one instance serves one
 * grouping pass.
 */
package daydream.core.data;

import android.database.Cursor;

import java.util.Calendar;
import java.util.List;

/**
 * Opens a new header whenever a row's day differs from the previous row's. A null time counts as
 * no day and groups on its own.
 */
class DateGroupCallback implements GroupCallback {
    final DateGrouper grouper;
    private final Calendar calendar = Calendar.getInstance();
    private long currentDay = Long.MIN_VALUE;
    private int currentGroup = -1;
    private DateGroupHeader currentHeader;

    DateGroupCallback(DateGrouper g) {
        grouper = g;
    }

    @Override
    public boolean onRow(List list, int position, Cursor cursor) {
        long millis = -1;
        long day = -1;
        if (!cursor.isNull(0)) {
            // Column 0 is turned into milliseconds using the grouper's time unit.
            millis = grouper.unit.toMillis(cursor.getLong(0));
            calendar.setTimeInMillis(millis);
            // A day key of year times 10000, plus month index times 100, plus day; it is unique
            // per day because the month index stays below 12 and the day below 32.
            day = calendar.get(Calendar.YEAR) * 10000L + calendar.get(Calendar.MONTH) * 100L
                    + calendar.get(Calendar.DAY_OF_MONTH);
        }
        // A null time gets day -1, so consecutive null rows share one header; the first row always
        // opens a header.
        if (currentHeader == null || day != currentDay) {
            currentHeader = new DateGroupHeader(millis);
            grouper.headers.add(currentHeader);
            currentGroup++;
            currentDay = day;
        }
        currentHeader.addPosition(position);
        grouper.mapping[position] = currentGroup;
        return true;
    }
}
