/*
 * Lists the three folder kinds kept under the app's photo root. Each kind has a folder name and a
 * flag marking whether it is the root itself.
 */
package daydream.core.data;

/**
 * 用于组织个人文件的路径变量.
 * - Fotos root
 * - Hidden
 * - Trash
 */
public enum FotoDirType {
    FOTO_ROOT(true, "GIFcook"),
    FOTO_HIDDEN(false, ".hide"),
    FOTO_TRASH(false, "Trash");

    public static final FotoDirType[] VALUES = values();
    private final boolean rootFolder;
    private String name;
    private String defaultName;

    private FotoDirType(boolean rootFolder, String dirName) {
        this.rootFolder = rootFolder;
        name = dirName;
        defaultName = name;
    }

    public static int count() {
        return VALUES.length;
    }

    /**
     * Only FOTO_TRASH accepts a rename, and other constants ignore the call; because an enum
     * constant is a single instance, the new names are seen everywhere.
     */
    public void setTrashName(String customName, String fallbackName) {
        if (this.equals(FOTO_TRASH)) {
            name = customName;
            defaultName = fallbackName;
        }
    }

    public String getName() {
        return name;
    }

    public String getDefaultName() {
        return defaultName;
    }

    /**
     * 为 true 时该类型直接使用根目录，不附加子目录名
     */
    public boolean isRootFolder() {
        return rootFolder;
    }
}
