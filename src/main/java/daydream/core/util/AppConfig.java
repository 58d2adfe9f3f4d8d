/*
 * Static switches that are fixed once the class loads. The AT_LEAST flags compare the running SDK
 * level with platform version codes, and the storage and UI flags are derived from them. The
 * bitmap and dialog flags are constants. Three helpers turn permission checks and
 * permission-request results into booleans.
 */
package daydream.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * Feature flags taken from the platform level, build switches and permission checks.
 */
public class AppConfig {

    /**
     * Read a single time, so every flag below is a load-time constant derived from it.
     */
    private static final int SDK = Build.VERSION.SDK_INT;

    public static final boolean AT_LEAST_JELLY_BEAN = SDK >= Build.VERSION_CODES.JELLY_BEAN;
    public static final boolean AT_LEAST_KITKAT = SDK >= Build.VERSION_CODES.KITKAT;
    public static final boolean AT_LEAST_LOLLIPOP = SDK >= Build.VERSION_CODES.LOLLIPOP;

    /** From KitKat apps may not write to secondary storage directly. */
    public static final boolean restrictedStorage = AT_LEAST_KITKAT;
    /** Document trees (ACTION_OPEN_DOCUMENT_TREE) came with Lollipop. */
    public static final boolean supportsDocumentTree = AT_LEAST_LOLLIPOP;
    /**
     * Another name for supportsDocumentTree, so it is true from Lollipop on.
     */
    public static final boolean safSupported = supportsDocumentTree;
    public static final boolean persistableUris = AT_LEAST_KITKAT;
    public static final boolean supportsImmersiveMode = AT_LEAST_KITKAT;

    /** Decoded bitmaps must be mutable to be reused through inBitmap. */
    public static final boolean USE_MUTABLE_BITMAPS = true;
    /** Large images are decoded into bitmaps taken from the pool. */
    public static final boolean REUSE_BITMAPS = true;
    /** Lets a drawable turn bitmap reuse off on devices known to break it. */
    public static final boolean DEVICE_WORKAROUND = true;
    /** Without tree access a folder is deleted file by file. */
    public static final boolean deleteFolderPerFile = true;
    public static final boolean trialEnabled = false;
    /** The progress number format is set before the dialog is shown. */
    public static final boolean useProgressFormat = true;

    /**
     * Asks ContextCompat for the permission state; any result other than PERMISSION_GRANTED counts
     * as not granted.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first permission that is not granted. An empty array gives true, unlike
     * allGranted on an empty result.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!isPermissionGranted(context, permission))
                return false;
        }
        return true;
    }

    /**
     * False for an empty result, which is what a cancelled request gives.
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0)
            return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
