/*
 * Turns a day key, a time in milliseconds, into a header label the first time the label is asked
 * for.
 */
package daydream.core.data;

import java.util.Date;

import daydream.core.util.CoreUtils;

/**
 * A day header, labelled in the locale's date format; a row without a time gets an empty label.
 */
class DateGroupHeader extends GroupHeader {
    DateGroupHeader(long millis) {
        super(millis);
    }

    @Override
    protected void updateLabel(Object key) {
        long millis = (Long) key;
        // Any negative time, such as -1, gives the empty label.
        label = millis < 0 ? "" : CoreUtils.localeDateFormat().format(new Date(millis));
    }
}
