package kr.co.torsafen.gifcook;

/**
 * Permission for cloud-to-device messaging.
 */
public final class C2dmPermissions {
    /**
     * The prefix is the APPLICATION_ID from BuildConfig, and the full string must match the
     * permission name the app declares.
     */
    public static final String C2D_MESSAGE = "kr.co.torsafen.gifcook.permission.C2D_MESSAGE";
}
