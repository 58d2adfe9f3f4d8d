package daydream.core.data;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import daydream.core.common.AppInitializer;
import daydream.core.util.CoreUtils;

/**
 * 抽象本质上代表单个文件夹路径的文件夹变量
 */
public class FotoDirLocation {
    private final FotoDirType type;
    private final boolean root;
    private String displayPath;
    private String cachePath;
    private int displaySize;
    private int size;
    private String rawPath;
    private boolean unavailable;

    /**
     * displayPath stays null until resolve() or setPath() succeeds; cachePath is the expected
     * folder under the root.
     */
    public FotoDirLocation(FotoDirType fotoType, String anchor, String lowline, boolean rootFlag,
                           final Context context) {
        type = fotoType;
        rawPath = CoreUtils.ensureTrailingSeparator(anchor);
        root = rootFlag;
        cachePath = buildBasePath(fotoType, rawPath, lowline);
        size = AppInitializer.getBucketId(cachePath);
    }

    /**
     * 根据目录类型、锚点路径及可选的替代根路径构建基本路径
     */
    public static String buildBasePath(FotoDirType type, String anchor, String lowline) {
        // With anchor "/sdcard/", no lowline and FOTO_HIDDEN, the result is
        // "/sdcard/GIFcook/.hide/". A null type or empty anchor gives "". The anchor is appended
        // as given, so it must already end with a separator.
        String base = "";
        if (type != null && !TextUtils.isEmpty(anchor)) {
            StringBuilder buffer = new StringBuilder(64);
            // 优先使用替代根路径，否则使用锚点路径
            if (!TextUtils.isEmpty(lowline)) {
                buffer.append(CoreUtils.ensureTrailingSeparator(lowline));
            } else {
                buffer.append(anchor);
            }
            buffer.append(FotoDirType.FOTO_ROOT.getName()).append(File.separatorChar);
            if (!type.isVisible()) {
                // 附加当前子目录路径
                buffer.append(type.getName()).append(File.separatorChar);
            }
            base = buffer.toString();
        }
        return base;
    }

    /**
     * Raw selects the resolved path and size, which are null and 0 before resolution.
     */
    public FotoDirInfo toInfo(boolean raw) {
        return raw ? new FotoDirInfo(displayPath, displaySize)
                : new FotoDirInfo(cachePath, size);
    }

    /**
     * 构建到此实例的完整路径
     */
    public String buildPath(String name) {
        // Returns null while no display path is set, or when name is empty.
        String fullPath = null;
        if (!TextUtils.isEmpty(displayPath) && !TextUtils.isEmpty(name)) {
            StringBuilder sb = new StringBuilder(80 + name.length());
            sb.append(displayPath);
            if (FotoDirType.FOTO_HIDDEN.equals(type)) {
                // Hidden files go into a subfolder named "h" plus the current epoch seconds in
                // hex. %6X pads to at least six characters and never truncates.
                long stamp = System.currentTimeMillis() / 1000L;
                String pre = String.format("h%6X", stamp);
                sb.append(pre).append(File.separatorChar);
            }
            sb.append(name);
            fullPath = sb.toString();
        }
        return fullPath;
    }

    /**
     * 标记不可解析的路径变量
     */
    public void markUnavailable() {
        unavailable = true;
    }

    public boolean isType(FotoDirType other) {
        return type.equals(other);
    }

    /**
     * Runs only while displayPath is empty, so an already resolved location returns true
     * unchanged. A marked or pathless location fails. Otherwise an existing cachePath is used, or
     * else the resolver's result if that path exists.
     */
    public boolean resolve(StorageDirManager resolver) {
        boolean resolved = true;
        if (TextUtils.isEmpty(displayPath)) {
            if (!unavailable && !TextUtils.isEmpty(cachePath)) {
                if (!new File(cachePath).exists()) {
                    String result = resolver.resolvePath(cachePath, root);
                    if (!TextUtils.isEmpty(result) && new File(result).exists()) {
                        // 使用解析出的有效路径作为活动路径
                        setPath(result);
                    } else {
                        resolved = false;
                        displaySize = 0;
                        displayPath = null;
                    }
                } else {
                    // 缓存路径存在，直接作为活动路径
                    setPath(cachePath);
                }
            } else {
                resolved = false;
            }
        }
        return resolved;
    }

    public String getPath(boolean raw) {
        return raw ? displayPath : cachePath;
    }

    public void setPath(String v) {
        if (!TextUtils.isEmpty(v)) {
            displaySize = AppInitializer.getBucketId(v);
            displayPath = CoreUtils.ensureTrailingSeparator(v);
            // A different path (case ignored) also replaces cachePath and size, so both views
            // point at the resolved folder.
            if (!v.equalsIgnoreCase(cachePath)) {
                cachePath = displayPath;
                size = displaySize;
            }
        }
    }

    public boolean isRoot() {
        return root;
    }

    public int getSize(boolean raw) {
        return raw ? displaySize : size;
    }

    /**
     * The comparison ignores case. The prefix gets a trailing separator, so "/a/b" matches
     * "/a/b/x/" but not "/a/bc/".
     */
    public boolean matchesPrefix(String prefix) {
        boolean drops = false;
        if (prefix != null) {
            prefix = CoreUtils.ensureTrailingSeparator(prefix);
            // 忽略大小写比较
            String dir = cachePath.toLowerCase();
            prefix = prefix.toLowerCase();
            if (prefix.length() <= dir.length()) {
                drops = dir.startsWith(prefix);
            }
        }
        return drops;
    }
}
