/*
 * Holds the camera folder's bucket id, computed once from the primary storage path when the class
 * loads.
 */
package daydream.core.common;

import android.os.Environment;

public class CameraFolder {

    /**
     * MediaStore bucket id of the camera folder, DCIM/Camera on the primary storage.
     */
    public static final int CAMERA_ID = AppInitializer.getBucketId(
            Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera");
}
