/*
 * Wraps the platform Geocoder with a process-wide map from exact coordinates to the first address
 * found. Cache reads and writes lock the map, but the lookup itself runs outside the lock, so a
 * slow lookup does not block cache hits.
 */
package daydream.core.task;

import android.content.Context;
import android.location.Address;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Reverse geocoding through the platform's Geocoder. Addresses found are kept for the process, so
 * a lookup with useCache answers a location asked before at once.
 */
public class Geocoder {
    private static final HashMap<String, Address> FOUND = new HashMap<>();
    private final android.location.Geocoder geocoder;

    public Geocoder(Context context) {
        geocoder = new android.location.Geocoder(context);
    }

    /**
     * The first address at the location, or null when there is none or the service fails.
     */
    public Address lookupAddress(double latitude, double longitude, boolean useCache) {
        // The key is the exact text of the doubles, so only an identical point hits: 37.5,127.0
        // and 37.50001,127.0 are looked up separately.
        String key = latitude + "," + longitude;
        if (useCache) {
            synchronized (FOUND) {
                Address address = FOUND.get(key);
                if (address != null) {
                    return address;
                }
            }
        }
        try {
            List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
            if (list != null && !list.isEmpty()) {
                synchronized (FOUND) {
                    // Found addresses are stored even when useCache is false; failures are not
                    // stored, so they are retried.
                    FOUND.put(key, list.get(0));
                }
                return list.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
