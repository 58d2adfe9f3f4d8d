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
    private final boolean external;
    private String resolvedPath;
    private String basePath;
    private int resolvedBucketId;
    private int bucketId;
    private String rawPath;
    private boolean unavailable;

    /**
     * resolvedPath stays null until resolve() or setPath() succeeds; basePath is the expected
     * folder under the root.
     */
    public FotoDirLocation(FotoDirType fotoType, String anchor, String defaultPath,
                           boolean external, final Context context) {
        type = fotoType;
        rawPath = CoreUtils.ensureTrailingSeparator(anchor);
        this.external = external;
        basePath = buildBasePath(fotoType, rawPath, defaultPath);
        bucketId = AppInitializer.getBucketId(basePath);
    }

    /**
     * 根据目录类型、锚点路径及可选的替代根路径构建基本路径
     */
    public static String buildBasePath(FotoDirType type, String anchor, String defaultPath) {
        // With anchor "/sdcard/", no defaultPath and FOTO_HIDDEN, the result is
        // "/sdcard/GIFcook/.hide/". A null type or empty anchor gives "". The anchor is appended
        // as given, so it must already end with a separator.
        String base = "";
        if (type != null && !TextUtils.isEmpty(anchor)) {
            StringBuilder buffer = new StringBuilder(64);
            // 优先使用替代根路径，否则使用锚点路径
            if (!TextUtils.isEmpty(defaultPath)) {
                buffer.append(CoreUtils.ensureTrailingSeparator(defaultPath));
            } else {
                buffer.append(anchor);
            }
            buffer.append(FotoDirType.FOTO_ROOT.getName()).append(File.separatorChar);
            if (!type.isRootFolder()) {
                // 附加当前子目录路径
                buffer.append(type.getName()).append(File.separatorChar);
            }
            base = buffer.toString();
        }
        return base;
    }

    /**
     * Resolved selects the resolved path and bucket id, which are null and 0 before resolution.
     */
    public FotoDirInfo toInfo(boolean resolved) {
        return resolved ? new FotoDirInfo(resolvedPath, resolvedBucketId)
                : new FotoDirInfo(basePath, bucketId);
    }

    /**
     * 构建到此实例的完整路径
     */
    public String buildPath(String name) {
        // Returns null while no resolved path is set, or when name is empty.
        String fullPath = null;
        if (!TextUtils.isEmpty(resolvedPath) && !TextUtils.isEmpty(name)) {
            StringBuilder sb = new StringBuilder(80 + name.length());
            sb.append(resolvedPath);
            if (FotoDirType.FOTO_HIDDEN.equals(type)) {
                // Hidden files go into a subfolder named "h" plus the current epoch seconds in
                // hex. %6X pads to at least six characters and never truncates.
                long stamp = System.currentTimeMillis() / 1000L;
                sb.append(String.format("h%6X", stamp)).append(File.separatorChar);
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
     * Runs only while resolvedPath is empty, so an already resolved location returns true
     * unchanged. A marked or pathless location fails. Otherwise an existing basePath is used, or
     * else the resolver's result if that path exists.
     */
    public boolean resolve(StorageDirManager resolver) {
        boolean resolved = true;
        if (TextUtils.isEmpty(resolvedPath)) {
            if (!unavailable && !TextUtils.isEmpty(basePath)) {
                if (!new File(basePath).exists()) {
                    String result = resolver.resolvePath(basePath, external);
                    if (!TextUtils.isEmpty(result) && new File(result).exists()) {
                        // 使用解析出的有效路径作为活动路径
                        setPath(result);
                    } else {
                        resolved = false;
                        resolvedBucketId = 0;
                        resolvedPath = null;
                    }
                } else {
                    // 缓存路径存在，直接作为活动路径
                    setPath(basePath);
                }
            } else {
                resolved = false;
            }
        }
        return resolved;
    }

    public String getPath(boolean resolved) {
        return resolved ? resolvedPath : basePath;
    }

    public void setPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            resolvedBucketId = AppInitializer.getBucketId(path);
            resolvedPath = CoreUtils.ensureTrailingSeparator(path);
            // A different path (case ignored) also replaces basePath and bucketId, so both views
            // point at the resolved folder.
            if (!path.equalsIgnoreCase(basePath)) {
                basePath = resolvedPath;
                bucketId = resolvedBucketId;
            }
        }
    }

    public boolean isExternal() {
        return external;
    }

    public int getBucketId(boolean resolved) {
        return resolved ? resolvedBucketId : bucketId;
    }

    /**
     * The comparison ignores case. The prefix gets a trailing separator, so "/a/b" matches
     * "/a/b/x/" but not "/a/bc/".
     */
    public boolean matchesPrefix(String prefix) {
        boolean matches = false;
        if (prefix != null) {
            prefix = CoreUtils.ensureTrailingSeparator(prefix);
            // 忽略大小写比较
            String dir = basePath.toLowerCase();
            prefix = prefix.toLowerCase();
            if (prefix.length() <= dir.length()) {
                matches = dir.startsWith(prefix);
            }
        }
        return matches;
    }
}
