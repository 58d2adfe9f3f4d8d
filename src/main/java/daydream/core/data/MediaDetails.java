/*
 * Stores details in a TreeMap keyed by int, so iterating it gives the keys in ascending order;
 * adding the same key again replaces its value.
 */
package daydream.core.data;

import java.util.TreeMap;

/**
 * Keyed details of one media object, in key order: 1 date taken, 2 latitude and longitude, 3 name,
 * 5 size, 7 width, 8 height, 9 duration in ms, 13 tag, 14 date modified, 200 path.
 */
public class MediaDetails {
    private final TreeMap<Integer, Object> details = new TreeMap<>();

    public void addDetail(int key, Object value) {
        details.put(key, value);
    }

    public Object get(int key) {
        return details.get(key);
    }
}
