/*
 * Keeps the display density and size as static state, set once by initialize and read by the pixel
 * and size helpers. It also formats numbers and durations, builds SHA-1 keys and bucket ids, and
 * checks locations. Until initialize runs, the density comes from the system resources and the
 * display size is 0.
 */
package daydream.core.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import daydream.core.util.CoreUtils;

/**
 * App-wide helpers: display metrics taken once by initialize, unit conversions, formatting and
 * hashing.
 */
public class AppInitializer {

    /**
     * Starts from the system display density, so dpToPx works before initialize.
     */
    private static float density = Resources.getSystem().getDisplayMetrics().density;
    private static int displaySize;

    /**
     * Reads the display metrics: the density for dpToPx and the shorter side for getDisplaySize.
     */
    public static void initialize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        // Taking the shorter side gives the same value in either orientation.
        displaySize = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The shorter side of the display in pixels; 0 before initialize.
     */
    public static int getDisplaySize() {
        return displaySize;
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: with density 2.75, 3 dp is 8.25 and gives 8.
        return Math.round(density * dp);
    }

    /**
     * Formats with the English locale, so digits and decimal points do not follow the user's
     * locale.
     */
    public static String format(String format, Object... args) {
        return String.format(Locale.ENGLISH, format, args);
    }

    /**
     * A duration label: 65000 ms gives "1:05", and an hour or more adds the hours, "1:01:05".
     */
    public static String formatDuration(int ms) {
        // Integer division drops the milliseconds, so 59999 ms shows as 0:59.
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        // Minutes wrap at 60 only when hours are shown; below an hour all minutes stay, so 3599000
        // ms gives 59:59.
        if (hours > 0)
            return format("%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        return format("%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Always hours, minutes and seconds: 65000 ms gives "0:01:05".
     */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        // Hours do not wrap into days: 90000000 ms gives 25:00:00.
        return format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * SHA-1 of the string's UTF-8 bytes, so every key has the same length.
     */
    public static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // SHA-1 and UTF-8 are required on every Java platform, so this failure is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The MediaStore bucket id of a folder: the hash of its lower-cased path, without a trailing
     * separator.
     */
    public static int getBucketId(String path) {
        // Locale.ROOT keeps the lower-casing the same under every user locale.
        return CoreUtils.trimTrailingSeparator(path).toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * 0,0 is what a missing location is stored as.
     */
    public static boolean isValidLocation(double latitude, double longitude) {
        // Only exactly 0,0 counts as missing; a point that lies on the equator alone, or on the
        // prime meridian alone, stays valid.
        return latitude != 0 || longitude != 0;
    }
}
