/*
 * Checks AppInitializer's static helpers: bucket ids of folder paths, and duration and clock
 * strings.
 */
package daydream.core.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    @Test
    public void bucketIdOfFolderPath() {
        // MediaStore's bucket id: hash of the lower-cased folder path, no trailing separator.
        int id = "/storage/emulated/0/dcim/camera".hashCode();
        assertEquals(id, AppInitializer.getBucketId("/storage/emulated/0/DCIM/Camera"));
        assertEquals(id, AppInitializer.getBucketId("/storage/emulated/0/DCIM/Camera/"));
        // The root keeps its single slash, so its id is the hash of "/".
        assertEquals("/".hashCode(), AppInitializer.getBucketId("/"));
    }

    @Test
    public void durationAndTimeFormatting() {
        // 999 ms rounds down to 0:00. formatDuration adds hours only from 3600000 ms on, while
        // formatTime shows hours even when they are zero, so 65000 ms gives 0:01:05. The hour
        // field is not padded to two digits: 10 hours gives 10:00:00.
        assertEquals("0:00", AppInitializer.formatDuration(999));
        assertEquals("1:05", AppInitializer.formatDuration(65000));
        assertEquals("59:59", AppInitializer.formatDuration(3599000));
        assertEquals("1:01:05", AppInitializer.formatDuration(3665000));
        assertEquals("0:01:05", AppInitializer.formatTime(65000));
        assertEquals("10:00:00", AppInitializer.formatTime(36000000L));
    }
}
