/*
 * Stateless static helpers used across the app for number clamping and parsing, bit and
 * power-of-two arithmetic, string and path handling, MIME and URI lookups, dialogs, quiet closing
 * of resources, and a table-driven 64-bit CRC. The class holds no mutable state. CRC_TABLE is
 * filled once in a static initializer and only read afterwards by crc64. crc64String chains
 * toUtf16Bytes into crc64. The path helpers share one convention: a single leading separator marks
 * the root and is kept when a parent or name is split off.
 */
package daydream.core.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import daydream.core.data.BitmapDecoder;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CoreUtils {
   
    /**
     * Log tag used by the close and wait helpers when they swallow an exception.
     */
    private static final String TAG = "FTUtils";
    /**
     * Polynomial folded in by the static initializer whenever the low bit shifted out of a table
     * entry is set.
     */
    private static final long CRC_POLY = 0x95AC9329AC4BC9B5L;
    /**
     * Starting CRC register value; crc64 applies no final inversion, so the result is the raw
     * register.
     */
    private static final long ALL_BITS = 0xFFFFFFFFFFFFFFFFL;
    
    public static float clampFloat(float v, float min, float max) {
        if (v > max) {
            return max;
        } else if (v < min) {
            return min;
        } else {
            return v;
        }
    }
    
    public static float parseFloatOr(String str, float defValue) {
        try {
            if (null != str) {
                return Float.parseFloat(str);
            }
        } catch (NumberFormatException nfe) {
        
        }
        return defValue;
    }
    
    /**
     * Smallest i with 2^i >= value, found by a linear scan: 5 gives 3, 8 gives 3, and 0 or less
     * gives 0; values above 2^30 end the loop and yield 31.
     */
    public static int log2Ceil(float value) {
        for (int i = 0; i < 31; i++) {
            if ((1 << i) >= value) {
                return i;
            }
        }
        return 31;
    }
    
    /**
     * Only 1..2^30 are accepted because the next power of two above 2^30 would overflow int.
     * Subtracting one and then OR-smearing the top set bit downward fills every lower bit, and the
     * final +1 carries into the next power: 5 becomes 4, smears to 7, and returns 8, while 8
     * returns 8.
     */
    public static int roundUpToPowerOfTwo(int x) {
        if (x <= 0 || x > 0x40000000) {
            throw new IllegalArgumentException("n is invalid: " + x);
        }
        x = x - 1;
        x = x | (x >> 16);
        x = x | (x >> 8);
        x = x | (x >> 4);
        x = x | (x >> 2);
        return (x | (x >> 1)) + 1;
    }
    
    public static int clampInt(int x, int min, int max) {
        if (x > max) {
            return max;
        } else if (x < min) {
            return min;
        } else {
            return x;
        }
    }
    
    public static int compareLong(long a, long b) {
        return a < b ? -1 : a == b ? 0 : 1;
    }
    
    /**
     * Counts every occurrence of c in cs; an empty sequence gives 0.
     */
    public static int countChar(CharSequence cs, char c) {
        int count = 0;
        final int N = cs.length();
        for (int i = 0; i < N; i++) {
            if (cs.charAt(i) == c) {
                ++count;
            }
        }
        return count;
    }
    
    /**
     * Searches backward from start inclusive; a start outside 0..length-1, which includes any
     * empty sequence, returns -1 at once instead of throwing.
     */
    public static int lastIndexOfChar(CharSequence sequence, char ch, int start) {
        if (start < 0 || start >= sequence.length()) {
            return -1;
        }
        for (int i = start; i >= 0; i--) {
            if (sequence.charAt(i) == ch) {
                return i;
            }
        }
        return -1;
    }
    
    public static int parseIntOr(String intStr, int defVal) {
        try {
            if (null != intStr) {
                return Integer.parseInt(intStr);
            }
        } catch (NumberFormatException nfe) {
        
        }
        return defVal;
    }
    
    /**
     * Compares the keys MediaStore.Audio.keyFor builds for each title rather than the raw strings.
     * If either title or either key is null the method reports them equal (0).
     */
    public static int compareCollated(String lhsTitle, String rhsTitle) {
        int result = 0;
        if (lhsTitle != null && rhsTitle != null) {
            String l = android.provider.MediaStore.Audio.keyFor(lhsTitle);
            String r = android.provider.MediaStore.Audio.keyFor(rhsTitle);
            if (l != null && r != null) {
                result = l.compareTo(r);
            }
        }
        return result;
    }
    
    /**
     * Same backward scan as lastIndexOfChar, but it matches the first position holding any
     * character from array; an empty array always gives -1.
     */
    public static int lastIndexOfAny(String str, char[] array, int start) {
        if (start < 0 || start >= str.length()) {
            return -1;
        }
        for (int i = start; i >= 0; i--) {
            char c = str.charAt(i);
            for (char search : array) {
                if (c == search) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    /**
     * Null slots are skipped, so searching for null always returns -1, as does a null array.
     */
    public static int indexOfObject(Object[] a, Object o) {
        if (null != a) {
            for (int i = 0; i < a.length; i++) {
                if (null != a[i] && a[i].equals(o)) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    public static long clampLong(long x, long min, long max) {
        if (x > max) {
            return max;
        } else if (x < min) {
            return min;
        } else {
            return x;
        }
    }
    
    /**
     * A null or empty string returns 0 rather than the CRC of no bytes, which would be ALL_BITS.
     */
    public static final long crc64String(String str) {
        return str == null || str.length() == 0 ? 0 : crc64(toUtf16Bytes(str));
    }
    
    private static final long[] CRC_TABLE = new long[256];
    
    static {
        // Builds the 256-entry lookup table of a reflected (LSB-first) CRC: each byte value is
        // shifted right eight times, XOR-ing in CRC_POLY whenever the bit shifted out was 1.
        for (int i = 0; i < 256; ++i) {
            long part = i;
            for (int j = 0; j < 8; ++j) {
                if (((int) part & 1) != 0) {
                    part = (part >> 1) ^ CRC_POLY;
                } else {
                    part >>= 1;
                }
            }
            CRC_TABLE[i] = part;
        }
    }
    
    /**
     * Processes one byte per step: the low byte of the register XOR the input byte indexes the
     * table, and that entry is XOR-ed with the register shifted right by 8. Masking with 0xff is
     * needed because Java bytes are signed.
     */
    public static final long crc64(byte[] buffer) {
        long crc = ALL_BITS;
        for (int k = 0, n = buffer.length; k < n; ++k) {
            crc = CRC_TABLE[(((int) crc) ^ buffer[k]) & 0xff] ^ (crc >> 8);
        }
        return crc;
    }
    
    public static Uri resourceUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + context.getPackageName() + "/" + resId);
    }
    
    public static Object requireNonNull(Object obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }
    
    /**
     * Captures the current call stack as text without throwing; the trace starts at this method.
     */
    public static String stackTraceString() {
        StringWriter sw = new StringWriter();
        new Throwable("").printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
    
    /**
     * Formats package/version, then brand/device/model/build id, then SDK int/release/incremental.
     * If the app's own package cannot be found, an IllegalStateException is thrown.
     */
    public static String deviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            return String.format("%s/%s; %s/%s/%s/%s; %s/%s/%s",
                    info.packageName, info.versionName, Build.BRAND, Build.DEVICE,
                    Build.MODEL, Build.ID, Build.VERSION.SDK_INT,
                    Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("getPackageInfo failed");
        }
    }
    
    public static String resolveMimeType(Context ctx, Uri uri, String mimeType) {
        if (uri != null && mimeType.endsWith("/*")) {
            String type = null;
            String scheme = uri.getScheme();
            if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                String path = uri.getPath();
                if (BitmapDecoder.isGif(path)) {
                    type = "image/gif";
                } else {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(
                            uri.toString());
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    type = mime.getMimeTypeFromExtension(extension.toLowerCase());
                }
            } else {
                type = ctx.getContentResolver().getType(uri);
            }
            if (type != null) {
                mimeType = type;
            }
        }
        return mimeType;
    }
    
    /**
     * Splits a path at its last separator. "/a/b" gives parent "/a" with name "b". "/a" gives
     * parent "/" with name "a", because the leading separator is treated as the root. "a" gives
     * parent "" with name "a".
     */
    public static String splitParentPath(String path, NameRef nameRef) {
        int head = path.length() == 0 ? 0 : path.charAt(0) == File.separatorChar
                ? 1
                : 0;
        int i = path.lastIndexOf(File.separatorChar);
        String parentPath = null;
        if (i < head) {
            if (nameRef != null) {
                nameRef.name = path.substring(head);
            }
            parentPath = head > 0 ? path.substring(0, head) : "";
        } else {
            if (nameRef != null) {
                nameRef.name = path.substring(i + 1);
            }
            parentPath = path.substring(0, i);
        }
        return parentPath;
    }
    
    /**
     * Convenience form of resolveDirectoryInfo when the caller does not need the directory name.
     */
    public static String resolveDirectory(String path, boolean requireExisting) {
        return resolveDirectoryInfo(path, requireExisting, null);
    }
    
    /**
     * A directory resolves to itself and anything else to its parent; nameRef gets that
     * directory's name. Returns "" for an empty path or no parent, and also for a missing parent
     * when requireExisting is set.
     */
    public static String resolveDirectoryInfo(String path, boolean requireExisting, NameRef nameRef) {
        String resolvedPath = "";
        if (!TextUtils.isEmpty(path)) {
            File sourceFile = new File(path);
            if (sourceFile.isDirectory()) {
                if (null != nameRef) {
                    nameRef.name = sourceFile.getName();
                }
                if (requireExisting) {
                    //make sure target is a exists
                    if (!sourceFile.exists()) {
                        return resolvedPath;
                    }
                    sourceFile.getAbsolutePath();
                }
                resolvedPath = sourceFile.getAbsolutePath();
            } else {
                //Not a directory
                File parentFile = sourceFile.getParentFile();
                if (null != parentFile) {
                    if (null != nameRef) {
                        nameRef.name = parentFile.getName();
                    }
                    if (requireExisting) {
                        //Parent Path must be exists
                        if (parentFile.exists()) {
                            resolvedPath = parentFile.getAbsolutePath();
                        }
                        return resolvedPath;
                    }
                }
                if (null != parentFile) {
                    resolvedPath = parentFile.getAbsolutePath();
                }
            }
        }
        return resolvedPath;
    }
    
    /**
     * Does nothing when text is null or the activity has no view with that id.
     */
    public static void setTextById(Activity context, int textviewId, String text) {
        if (null != text) {
            TextView tv = (TextView) context.findViewById(textviewId);
            if (null != tv) {
                tv.setText(text);
            }
        }
    }
    
    /**
     * Any exception from release is swallowed without logging.
     */
    public static void releaseQuietly(ContentProviderClient obj) {
        try {
            if (obj != null) {
                obj.release();
            }
        } catch (Exception e) { }
    }
    
    /**
     * No-op below Lollipop and for URIs that DocumentsContract does not recognise as documents;
     * deletion failures from the provider still reach the caller.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void deleteDocument(Context context, Uri documentUri) throws
            FileNotFoundException {
        if (!AppConfig.AT_LEAST_LOLLIPOP) {
            return;
        }
        if (null != context && documentUri != null) {
            if (DocumentsContract.isDocumentUri(context, documentUri)) {
                DocumentsContract
                        .deleteDocument(context.getContentResolver(), documentUri);
            }
        }
    }
    
    /**
     * The OK button dismisses the dialog through DismissOnClickListener; the context must be able
     * to host a dialog.
     */
    public static void showMessageDialog(Context context, String title,
                                         String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(context.getString(android.R.string.ok), new DismissOnClickListener());
        builder.create().show();
    }
    
    /**
     * Catches Throwable, not just IOException, and logs it, so a failing close never reaches the
     * caller.
     */
    public static void closeCursorQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable t) {
                Log.w(TAG, "fail to close", t);
            }
        }
    }
    
    public static void closeDescriptorQuietly(ParcelFileDescriptor obj) {
        if (obj != null) {
            try {
                obj.close();
            } catch (Throwable t) {
                Log.w(TAG, "fail to close", t);
            }
        }
    }
    
    /**
     * Only IOException is caught and logged; runtime exceptions from close still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "close fail ", e);
        }
    }
    
    /**
     * String.format is applied only when arguments are given, so a message containing '%' with no
     * args is used verbatim.
     */
    public static void throwAssertion(String message, Object... args) {
        if (args.length != 0) {
            message = String.format(message, args);
        }
        throw new AssertionError(message);
    }
    
    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError();
        }
    }
    
    /**
     * Swaps in place; indices out of range throw ArrayIndexOutOfBoundsException before anything is
     * written.
     */
    public static void swapInts(int[] a, int i, int j) {
        int tmp = a[i];
        a[i] = a[j];
        a[j] = tmp;
    }
    
    /**
     * Move an element of the array inside the array
     *
     * @param a  the array. It should be nonempty
     * @param fi the index of the array to move from
     * @param ti the index of the array to move to
     */
    public static <T> void moveElement(T[] a, int fi, int ti) {
        if (ti == fi) {
            return;
        }
        
        // Saves the moving element, shifts the elements between the two indices one step toward
        // fi, then drops the saved element at ti. For example, [A,B,C,D] with fi=0 and ti=2
        // becomes [B,C,A,D].
        T tmp = a[fi];
        if (fi < ti) {
            while (fi < ti) {
                a[fi] = a[fi + 1];
                fi++;
            }
        } else {
            while (fi > ti) {
                a[fi] = a[fi - 1];
                fi--;
            }
        }
        a[ti] = tmp;
    }
    
    /**
     * Rejects path and shell-reserved punctuation, ASCII control characters below 32 (space) and
     * DEL (127); every other char, including non-ASCII, is allowed.
     */
    private static boolean isSafeFileNameChar(char c) {
        switch (c) {
            case '>':
            case '<':
            case ':':
            case '"':
            case '/':
            case '\\':
            case '|':
            case '?':
            case '*':
                return false;
            default:
                return c >= 32 && c != 127;
        }
    }
    
    /**
     * True only when every bit of mask is set in value; a mask of 0 is always satisfied.
     */
    public static boolean hasFlags(int value, int mask) {
        return mask == (value & mask);
    }
    
    /**
     * Action matching ignores case; a null intent or action counts as not a pick.
     */
    public static boolean isPickIntent(Intent intent) {
        boolean res = false;
        if (intent != null) {
            String intentAction = intent.getAction();
            if (intentAction != null) {
                res = Intent.ACTION_GET_CONTENT.equalsIgnoreCase(intentAction)
                        || Intent.ACTION_PICK.equalsIgnoreCase(intentAction);
            }
        }
        return res;
    }
    
    /**
     * Two nulls are equal; otherwise l's equals decides.
     */
    public static boolean objectsEqual(Object l, Object r) {
        return l == r || (l != null && l.equals(r));
    }
    
    /**
     * Restores the thread's interrupt flag for interrupt-type exceptions, which would otherwise be
     * lost, and returns true so the caller can stop its work.
     */
    public static boolean handleInterrupt(Throwable t) {
        if (t instanceof InterruptedIOException
                || t instanceof InterruptedException) {
            Thread.currentThread().interrupt();
            return true;
        }
        return false;
    }
    
    /**
     * The result always has exactly maxLength slots: a shorter source leaves trailing nulls, and a
     * negative maxLength throws NegativeArraySizeException.
     */
    public static String[] truncateArray(String[] source, int maxLength) {
        String[] result = new String[maxLength];
        System.arraycopy(source, 0, result, 0, Math.min(source.length, maxLength));
        return result;
    }
    
    /**
     * Takes the shorter way round the circle. From 10 to 350 the raw delta of 340 exceeds 180 and
     * becomes -20. At t=0.5 the result is 0; at t=1 it is -10, which is wrapped to 350.
     */
    public static float lerpAngle(float from, float to, float t) {
        float delta = to - from;
        if (delta < 0) {
            delta += 360;
        }
        if (delta > 180f) {
            delta -= 360f;
        }
        float result = from + t * delta;
        if (result < 0) {
            result += 360;
        }
        return result;
    }
    
    /**
     * Largest i with 2^i <= value, from the first power that exceeds value: 5 gives 2 and 8 gives
     * 3. A value below 1 gives -1, and values of 2^30 or more give 30.
     */
    public static int floorLog2(float value) {
        for (int i = 0; i < 31; i++) {
            if ((1 << i) > value) {
                return i - 1;
            }
        }
        return 30;
    }
    
    /**
     * Keeps only the highest set bit: 10 gives 8 and 8 gives 8.
     */
    public static int floorPowerOfTwo(int x) {
        if (x <= 0) {
            throw new IllegalArgumentException();
        }
        return Integer.highestOneBit(x);
    }
    
    public static int clearBits(int initialValue, int mask) {
        return initialValue & ~mask;
    }
    
    /**
     * Returns "" when context is null or the package lookup fails.
     */
    public static String versionName(Context context) {
        String versionName = "";
        if (null != context) {
            final PackageManager pm = context.getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException ignored) {
                
            }
        }
        return versionName;
    }
    
    /**
     * Korean and Japanese locales get a fixed year-first pattern. Other locales take the FULL date
     * pattern with full day and month names shortened to their abbreviated forms ("EEEE" to "E",
     * "MMMM" to "MMM"). Any exception falls back to the MEDIUM instance.
     */
    public static DateFormat localeDateFormat() {
        DateFormat dateFormat = null;
        try {
            final String currentLanguage = Locale.getDefault().getLanguage();
            if (currentLanguage != null && (currentLanguage.equals(Locale.KOREA.getLanguage())
                    || currentLanguage.equals(Locale.JAPAN.getLanguage()))) {
                dateFormat = new SimpleDateFormat("yyyy. MM. dd E");
            } else {
                dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
                // Shorten the date instance a little
                if (dateFormat instanceof SimpleDateFormat) {
                    dateFormat = new SimpleDateFormat(((SimpleDateFormat) dateFormat).toPattern()
                            .replace("EEEE", "E").replace("MMMM", "MMM"));
                }
            }
        } catch (Exception ignored) {
            dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        }
        return dateFormat;
    }
    
    /**
     * The caller must hold o's monitor, or Object.wait throws IllegalMonitorStateException. An
     * interrupt is logged and the method returns normally.
     */
    public static void waitQuietly(Object o) {
        try {
            o.wait();
        } catch (InterruptedException ex) {
            Log.w(TAG, "unexpected interrupt: " + o);
        }
    }
    
    /**
     * Both paths get a trailing separator before comparing, so "/a" equals "/a/"; if either path
     * is null the result is false, even when both are.
     */
    public static boolean pathsEqual(String p1, String p2) {
        return (p1 != null && p2 != null) && ensureTrailingSeparator(p1)
                .equals(ensureTrailingSeparator(p2));
    }
    
    /**
     * Writes each char as two bytes, low byte first (UTF-16LE without BOM): 'A' (0x41) becomes
     * 0x41, 0x00.
     */
    public static byte[] toUtf16Bytes(String str) {
        byte[] result = new byte[str.length() * 2];
        int index = 0;
        for (char c : str.toCharArray()) {
            result[index++] = (byte) (c & 255);
            result[index++] = (byte) (c >> 8);
        }
        return result;
    }
    
    /**
     * @return (1 - x) X source + x * target
     */
    public static float lerp(float source, float target, float x) {
        return source + (target - source) * x;
    }
    
    /**
     * Build a string as long as obj's toString().
     */
    private static final String MASK = "********************************";
    
    /**
     * The result is capped at MASK's length, so long values all yield the same full mask; a null
     * object returns null.
     */
    public static String maskedString(Object obj) {
        return obj == null ? null : MASK
                .substring(0, Math.min(obj.toString().length(), MASK.length()));
    }
    
    /**
     * Only null is replaced; an empty string passes through.
     */
    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
    
    /**
     * Both null and "" count as empty.
     */
    public static String defaultIfEmpty(String str, String defaultStr) {
        return !TextUtils.isEmpty(str) ? str : defaultStr;
    }
    
    /**
     * Unsigned shift is needed: a signed shift of an opaque ARGB color would give -1, not 0xff.
     */
    public static boolean isAlphaFull(int color) {
        return (color >>> 24) == 0xff;
    }
    
    /**
     * Escapes the five characters that are significant in HTML text and attributes; every other
     * character is copied unchanged.
     */
    public static String escapeHtml(String html) {
        StringBuilder out = new StringBuilder();
        for (int i = 0, len = html.length(); i < len; ++i) {
            char ch = html.charAt(i);
            switch (ch) {
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '&':
                    out.append("&amp;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&#039;");
                    break;
                default:
                    out.append(ch);
                    break;
            }
        }
        return out.toString();
    }
    
    /**
     * Null or empty paths are returned unchanged rather than turned into a bare separator.
     */
    public static String ensureTrailingSeparator(String path) {
        if (!TextUtils.isEmpty(path)
                && path.charAt(path.length() - 1) != File.separatorChar) {
            return path + File.separator;
        }
        return path;
    }
    
    /**
     * The length check keeps a lone root separator intact, and only one trailing separator is
     * removed.
     */
    public static String trimTrailingSeparator(String path) {
        if (!TextUtils.isEmpty(path)) {
            int length = path.length();
            if (length > 1 && path.charAt(length - 1) == File.separatorChar) {
                return path.substring(0, length - 1);
            }
        }
        return path;
    }
    
    /**
     * Returns null for names that cannot be used at all. Each unsafe character is replaced one for
     * one by '_', so the length is preserved: "a:b" becomes "a_b".
     */
    public static String sanitizeFileName(String name) {
        if ((TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name))) {
            return null;
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (isSafeFileNameChar(c)) {
                sb.append(c);
            } else {
                sb.append('_');
            }
        }
        return sb.toString();
    }
    
    /**
     * Stricter than sanitizeFileName: any leading dot counts, so ".hidden" needs sanitizing even
     * though sanitizeFileName would return it unchanged.
     */
    public static boolean needsSanitizing(String name) {
        if (TextUtils.isEmpty(name) || name.startsWith(".")) {
            return true;
        }
        for (int i = 0; i < name.length(); i++) {
            if (!isSafeFileNameChar(name.charAt(i))) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same split rule as splitParentPath without the parent: "/a/b" gives "b", "/a" gives "a", and
     * "a" gives "a".
     */
    public static String getFileName(String path) {
        int head = path.length() == 0 ? 0 : path.charAt(0) == File.separatorChar
                ? 1
                : 0;
        int i = path.lastIndexOf(File.separatorChar);
        return i < head ? path.substring(head) : path.substring(i + 1);
    }
    
    /**
     * Unlike nullToEmpty, this goes through defaultIfEmpty, so both null and "" give "".
     */
    public static String emptyIfNull(String value) {
        return defaultIfEmpty(value, "");
    }
}
