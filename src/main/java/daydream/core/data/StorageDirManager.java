/*
 * Tracks the device's storage volumes and sends folder and file work either through java.io.File
 * or through persisted document-tree grants. reload lists the volumes, picks a primary and a
 * default external volume, records per-volume flag bits, rebuilds the grant map from persisted URI
 * permissions, fills each volume's per-type default locations, bumps the static version and
 * notifies weakly held listeners. Path queries map a path to its volume through findVolume and to
 * a grant through findTreeAccess. Create, rename and delete operations branch on whether the
 * external volume is directly writable, whether storage is restricted and whether SAF is
 * supported. Queries read state that only reload fills, so reload has to run before them.
 */
package daydream.core.data;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

import daydream.core.cache.AppServices;
import daydream.core.util.AppConfig;
import daydream.core.util.CoreUtils;
import daydream.core.common.AccessResult;
import daydream.core.common.ErrorCodeRef;
import kr.co.torsafen.gifcook.R;

public class StorageDirManager {
    public static final int INT_MIN_VALUE = Integer.MIN_VALUE;
    public static final int INT_MAX_VALUE = Integer.MAX_VALUE;
    /**
     * Per-volume bits kept in volumeFlags: reload sets WRITE on the primary volume and CREATE,
     * plus DELETE when not writable, on the default external one; loadPermissions adds PERSISTED
     * and toggles DELETE.
     */
    private static final int FLAG_READ = 0x1;
    private static final int FLAG_WRITE = 0x2;
    private static final int FLAG_CREATE = 0x4;
    private static final int FLAG_DELETE = 0x8;
    private static final int FLAG_PERSISTED = 0x10;

    /**
     * Incremented on every reload
     */
    private static int version = 100;
    /**
     * Listeners are the keys, with null values, so the map acts as a weak set: a listener that
     * nothing else references drops out without removeListener.
     */
    private WeakHashMap listeners;
    private AppServices app;
    /**
     * Primary (internal) storage volume
     */
    private StorageVolume primaryVolume;
    /**
     * Default external storage volume (if available)
     */
    private StorageVolume externalVolume;
    /**
     * List of storage volumes (including removable external)
     */
    private List volumes;
    /**
     * Flag bits keyed by volume id, rebuilt on each reload; an id never stored reads as 0.
     */
    private SparseIntArray volumeFlags;
    /**
     * Tree grants keyed by volume root path; it stays null until loadPermissions first fills it,
     * and several methods treat null as having no grant.
     */
    private android.support.v4.util.ArrayMap documentAccess;
    /**
     * Set by reload when no volume root contains another; it lets findVolume and isExternal take
     * the first containing volume instead of searching for the longest root.
     */
    private boolean noOverlap;

    public StorageDirManager(AppServices app) {
        this.app = app;
        listeners = new WeakHashMap();
    }

    /**
     * With a nonzero volumeId the results come from that volume's CREATE and DELETE bits; with 0
     * they come from isWriteProtected on path, and flags stay 0, so the current version is
     * returned. A volume with FLAG_WRITE returns INT_MAX_VALUE instead.
     */
    public static int checkDirAccess(Context context, String path, int volumeId, AccessResult treeAccessResult, AccessResult writeProtectedResult) {
        StorageDirManager mgr = StorageDirManager.getInstance(context);
        int flags = 0;
        if (volumeId != 0) {
            flags = mgr.getVolumeFlags(volumeId);
            if (treeAccessResult != null) {
                // Example: a non-writable external volume holds CREATE|DELETE (0xC), so both
                // results become true and, lacking WRITE, the current version is returned; a
                // primary volume holding WRITE (0x2) yields INT_MAX_VALUE instead.
                treeAccessResult.value = CoreUtils.hasFlags(flags, FLAG_CREATE);
            }
            if (writeProtectedResult != null) {
                writeProtectedResult.value = CoreUtils.hasFlags(flags, FLAG_DELETE);
            }
        } else {
            boolean writeProtected = mgr.isWriteProtected(path, treeAccessResult);
            if (writeProtectedResult != null) {
                writeProtectedResult.value = writeProtected;
            }
        }
        return CoreUtils.hasFlags(flags, FLAG_WRITE) ? StorageDirManager.INT_MAX_VALUE : StorageDirManager.version;
    }

    public static StorageDirManager getInstance(Context context) {
        return ((AppServices) context.getApplicationContext()).getStorageDirManager();
    }

    /**
     * Builds one FotoDirLocation per FotoDirType at that type's ordinal slot in volume.locations,
     * then resolves each location's path, which may create the folder. A null volume is ignored.
     */
    private void populateVolume(StorageVolume volume, String defaultPath, Context context) {
        if (volume != null) {
            boolean onExternal = (externalVolume != null && externalVolume.equals(volume));
            for (FotoDirType type : FotoDirType.VALUES) {
                String volPath = volume.getPath();
                FotoDirLocation loc = new FotoDirLocation(type, volPath, defaultPath, onExternal, context);
                volume.locations[type.ordinal()] = loc;
                // A non-writable external volume under restricted storage is reachable only
                // through a tree grant: without SAF the location is marked unavailable, and with
                // SAF it keeps its unresolved path until a grant with access exists.
                if (onExternal && AppConfig.restrictedStorage &&
                        !externalVolume.writable) {
                    if (!AppConfig.safSupported) {
                        loc.markUnavailable();

                        continue;
                    }

                    // without usable tree access the location is left unresolved
                    DocumentTreeAccess access = documentAccess == null ? null : (DocumentTreeAccess) documentAccess.get(volPath);
                    if (access == null || !access.hasAccess()) {
                        continue;
                    }
                }

                // resolvePath gives null when the folder cannot be found or created, and that null
                // then replaces the location's path.
                loc.setPath(resolvePath(loc.getPath(false), onExternal));
            }
        }
    }

    /**
     * True only with SAF supported and v older than the current version; each reload makes every
     * earlier version pass.
     */
    public static boolean isValidVersion(int v) {
        return AppConfig.safSupported && v < version;
    }

    public static boolean isExternalDir(Context context, String folderPath) {
        StorageDirManager mgr = StorageDirManager.getInstance(context);
        // The application object may hand back no manager, in which case the path is reported as
        // not external.
        if (mgr != null) {
            return mgr.isExternal(folderPath);
        }

        return false;
    }

    /**
     * Matches only the volume root itself, compared case-insensitively after
     * ensureTrailingSeparator; a null volume or empty volume path gives false.
     */
    private boolean hasPath(StorageVolume volume, String fullPath) {
        boolean equal = false;
        if (volume != null) {
            String volPath = volume.getPath();
            if (!TextUtils.isEmpty(volPath)) {
                equal = CoreUtils.ensureTrailingSeparator(volPath).equalsIgnoreCase(fullPath);
            }
        }

        return equal;
    }

    /**
     * Deletes the folder's contents depth-first and leaves the folder itself; a failure clears
     * allOK but the loop goes on with the remaining entries. When listFiles returns null, for a
     * non-directory or an I/O error, the result is true.
     */
    private boolean deleteRecursive(File folder) {
        boolean allOK = true;
        File[] subFiles = folder.listFiles();
        if (subFiles != null) {
            for (File file : subFiles) {
                // Children are emptied first because File.delete fails on a non-empty directory.
                if (file.isDirectory()) {
                    allOK &= deleteRecursive(file);
                }

                if (!file.delete()) {
                    allOK = false;
                }
            }
        }

        return allOK;
    }

    /**
     * The set is sorted by length, so each path is checked only against later, equal or longer
     * entries. Example: "/storage/emulated/0" and "/storage/emulated/0/usb" give false. A null set
     * or one with fewer than two paths gives true.
     */
    private boolean hasNoNestedPaths(TreeSet paths) {
        boolean result = true;
        if (paths != null && paths.size() > 1) {
            int count = paths.size();
            String[] list = (String[]) paths.toArray(new String[count]);
            String shorter;
            for (int i = 0; i < count; i += 1) {
                shorter = list[i];
                if (!TextUtils.isEmpty(shorter)) {
                    for (int j = i + 1; j < count; j += 1) {
                        String longer = list[j];
                        if (longer != null && longer.contains(shorter)) {
                            return false;
                        }
                    }
                }
            }
        }

        return result;
    }

    public static boolean isTreeSupported(boolean checkSaf) {
        return checkSaf && AppConfig.safSupported;
    }

    public static int getVersion() {
        return version;
    }

    /**
     * No set is made for fewer than two volumes, since nesting needs a pair; hasNoNestedPaths
     * treats the null as no nesting.
     */
    private TreeSet newPathSet(int count) {
        return count <= 1 ? null : new TreeSet(new StringLengthComparator(this));
    }

    private int getVolumeFlags(int volumeId) {
        // SparseIntArray.get returns 0 for an id never stored, meaning no flags.
        return volumeFlags.get(volumeId);
    }

    /**
     * Creates dir and returns its absolute path, or null. With direct access it uses mkdirs. On a
     * restricted volume that is not directly writable, with SAF, it first makes sure the parent
     * exists, recursing upward until it reaches an existing ancestor, then asks the grant covering
     * the parent to create the child. Without SAF on that route it returns null.
     */
    private String resolveDir(File dir, boolean isRestricted) {
        String resolvedPath = null;
        if (dir != null) {
            if (!isRestricted || (externalVolume != null && externalVolume.writable)) {
                // mkdirs returns false for a folder that already exists; callers pass only folders
                // that do not exist yet.
                if (dir.mkdirs()) {
                    resolvedPath = dir.getAbsolutePath();
                }
            } else if (AppConfig.safSupported) {
                File parent = dir.getParentFile();
                String parentPath = null;
                if (parent != null) {
                    if (parent.exists()) {
                        parentPath = parent.getAbsolutePath();
                    } else {
                        parentPath = resolveDir(parent, isRestricted);
                        if (parentPath == null) {
                            return null;
                        }
                    }

                    DocumentTreeAccess treeAccess = findTreeAccess(parentPath);
                    if (treeAccess != null) {
                        String name;
                        // When dir does not exist after creation, the created document's display
                        // name is used to find the folder actually made under parentPath.
                        Uri subUri = treeAccess.createDirectory(parentPath, dir.getName());
                        if (subUri != null) {
                            if (dir.exists()) {
                                resolvedPath = dir.getAbsolutePath();
                            } else {
                                name = treeAccess.getDisplayName(app.getContentResolver(), subUri);
                                if (TextUtils.isEmpty(name)) {
                                    // A document with no display name cannot be mapped to a path,
                                    // so it is removed and null is returned.
                                    treeAccess.deleteDocument(subUri);
                                } else {
                                    File createdDir = new File(parentPath, name);
                                    if (createdDir.exists() && createdDir.isDirectory()) {
                                        resolvedPath = createdDir.getAbsolutePath();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return resolvedPath;
    }

    public static boolean isSafEnabled() {
        return AppConfig.safSupported;
    }

    /**
     * Passes the static version that reload just incremented to every listener the weak map still
     * holds.
     */
    private void notifyListeners() {
        if (listeners.size() > 0) {
            Set set = listeners.keySet();
            for (Object obj : set) {
                if (obj != null) {
                    ChangeListener listener = (ChangeListener) obj;
                    listener.onVersionChanged(version);
                }
            }
        }
    }

    /**
     * With noOverlap the first containing volume wins, with the primary checked before the list.
     * Otherwise the containing volume with the longest root wins, and ties keep the earlier one.
     * Example: roots "/storage/emulated/0" (19 chars) and "/storage/emulated/0/usb" (23) both
     * contain "/storage/emulated/0/usb/a.jpg", so the second is returned. Null means no volume
     * holds the path.
     */
    private StorageVolume findVolume(String filePath) {
        StorageVolume foundVol = null;
        if (noOverlap) {
            if (primaryVolume != null && primaryVolume.contains(filePath)) {
                foundVol = primaryVolume;
            } else {
                for (Object obj : volumes) {
                    if (obj != null) {
                        StorageVolume volume = (StorageVolume) obj;
                        if (volume.contains(filePath)) {
                            foundVol = volume;

                            break;
                        }
                    }
                }
            }
        } else {
            int lastLen = 0;
            if (primaryVolume != null && primaryVolume.contains(filePath)) {
                int currLen = primaryVolume.path.length();
                if (lastLen < currLen) {
                    foundVol = primaryVolume;
                    lastLen = currLen;
                }
            }

            for (Object obj : volumes) {
                if (obj != null) {
                    StorageVolume volume = (StorageVolume) obj;
                    if (volume.contains(filePath)) {
                        int currLen = volume.path.length();
                        if (lastLen < currLen) {
                            foundVol = volume;
                            lastLen = currLen;
                        }
                    }
                }
            }
        }

        return foundVol;
    }

    /**
     * Rebuilds documentAccess from the app's persisted URI grants, but only when SAF is supported
     * and a non-writable external volume exists; with SAF and no such volume an existing map is
     * emptied. Each grant goes to the first volume that DocumentTreeAccess.forVolume accepts, and
     * a later grant for the same root replaces the earlier entry. Example: external flags 0xC with
     * a writable grant become 0xC|0x10 with DELETE cleared, giving 0x14.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void loadPermissions() {
        if (AppConfig.safSupported) {
            int volsCount = this.volumes.size();
            if (volsCount > 0 && externalVolume != null && !externalVolume.writable) {
                if (documentAccess == null) {
                    documentAccess = new android.support.v4.util.ArrayMap();
                } else {
                    documentAccess.clear();
                }

                List permList = app.getContentResolver().getPersistedUriPermissions();
                int count = permList.size();
                Context context = app.getAppContext();
                for (int i = 0; i < count; i += 1) {
                    UriPermission perm = (UriPermission) permList.get(i);
                    if (perm != null && perm.getUri() != null) {
                        // The tree URI is parsed once per grant and reused while each volume is
                        // tested.
                        TreeUriHolder holder = DocumentTreeAccess.parseTreeUri(context, perm.getUri());
                        for (int j = 0; j < volsCount; j += 1) {
                            StorageVolume volume = (StorageVolume) this.volumes.get(j);
                            if (volume != null) {
                                DocumentTreeAccess access = DocumentTreeAccess.forVolume(context, perm, holder, volume);
                                if (access != null) {
                                    documentAccess.put(volume.getPath(), access);

                                    int flags = volumeFlags.get(volume.id) | FLAG_PERSISTED;
                                    if (access.isWritable()) {
                                        flags = CoreUtils.clearBits(flags, FLAG_DELETE);
                                    } else {
                                        flags |= FLAG_DELETE;
                                    }

                                    volumeFlags.put(volume.id, flags);


                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (documentAccess != null) {
                documentAccess.clear();
            }
        }
    }

    /**
     * The primary volume's locations get the public Pictures folder as their default path, while
     * other volumes get none. volumes, externalVolume and documentAccess must already be rebuilt,
     * since populateVolume reads them.
     */
    private void initDefaultDirs() {
        Context appContext = app.getAppContext();
        if (primaryVolume != null) {
            File imgDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            populateVolume(primaryVolume, imgDir == null ? null : imgDir.getAbsolutePath(), appContext);
        }
        for (Object obj : volumes) {
            populateVolume((StorageVolume) obj, null, appContext);
        }
    }

    /**
     * Checks whether the default external volume is directly writable
     *
     * @return True if a default external volume exists and is writable
     */
    private boolean isExternalWritable() {
        return externalVolume != null && externalVolume.writable;
    }

    /**
     * Returns 0 after persisting read and write access on a valid tree URI and reloading, so the
     * grant reaches documentAccess and the locations. Otherwise it returns 110 when persistable
     * URIs are off or uri is null, 300 without a content resolver, and validateTreeUri's nonzero
     * code plus 200, so code 3 becomes 203.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public int takePermission(Activity activity, Uri uri) {
        int ret = 110;

        if (AppConfig.persistableUris && uri != null) {
            ContentResolver resolver = app.getContentResolver();
            if (resolver != null) {
                ret = DocumentTreeAccess.validateTreeUri(uri);
                if (ret == 0) {
                    resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    reload(null);
                } else {
                    ret += 200;
                }
            } else {
                ret = 300;
            }
        }

        return ret;
    }

    /**
     * An empty folderPath sends the list to deleteFiles. With useTreeAccess set and no directly
     * writable external volume, tree access covering folderPath is used when SAF allows it.
     * Under restricted storage without SAF nothing is done and 0 is returned.
     */
    public int deleteFiles(List files, String folderPath, boolean useTreeAccess) {
        int count = 0;
        if (TextUtils.isEmpty(folderPath)) {
            count = deleteFiles(files);
        } else if (useTreeAccess && (externalVolume == null || !externalVolume.writable)) {
            if (!AppConfig.safSupported) {
                if (!AppConfig.restrictedStorage) {
                    count = PendingFileTransfer.deleteFiles(files, false);
                }
            } else {
                // When SAF is on but no grant covers folderPath, plain deletion through
                // PendingFileTransfer is used instead.
                DocumentTreeAccess access = findTreeAccess(folderPath);
                if (access == null) {
                    count = PendingFileTransfer.deleteFiles(files, false);
                } else {
                    count = access.deleteFiles(files, folderPath);
                }
            }
        } else {
            count = PendingFileTransfer.deleteFiles(files, false);
        }

        return count;
    }

    /**
     * Finds the volume holding refPath, which comes from dataSource when refPath is empty, and
     * returns info for that volume's dirType location, optionally with pathSegment appended and
     * created. Returns null when no path is available, getFilePath throws
     * UnsupportedOperationException, no volume matches even after a reload, or creation fails.
     */
    public FotoDirInfo getDirInfo(FotoDirType dirType, Context context, DataSource dataSource, String refPath, String pathSegment, boolean createIfNotExists) {
        boolean refPathEmpty = TextUtils.isEmpty(refPath);
        FotoDirInfo result = null;
        if ((dataSource != null || !refPathEmpty) && dirType != null) {
            if (refPathEmpty) {
                try {
                    refPath = dataSource.getFilePath();
                    if (TextUtils.isEmpty(refPath)) {
                        return null;
                    }
                } catch (UnsupportedOperationException ex) {
                    return result;
                }
            }

            StorageVolume volume = findVolume(refPath);
            if (volume == null) {
                // A failed lookup may mean the volume list is out of date, so one reload is tried;
                // it bumps the version and notifies listeners.
                reload(context);
                volume = findVolume(refPath);
                if (volume == null) {
                    return null;
                }
            }

            FotoDirLocation location = volume.locations[dirType.ordinal()];
            if (location != null) {
                if (!TextUtils.isEmpty(pathSegment)) {
                    String modifiedPath = location.buildPath(pathSegment);
                    if (!TextUtils.isEmpty(modifiedPath)) {
                        if (createIfNotExists) {
                            // The location's external flag decides whether creation takes the
                            // restricted route.
                            modifiedPath = resolvePath(modifiedPath, location.isExternal());
                            if (TextUtils.isEmpty(modifiedPath)) {
                                return null;
                            }
                        }

                        result = new FotoDirInfo(modifiedPath);
                    }
                } else if (!createIfNotExists || location.resolve(this)) {
                    result = location.toInfo(createIfNotExists);
                }
            }
        }

        return result;
    }

    public String getVolumeLabel() {
        return externalVolume == null ? null : externalVolume.getDescription();
    }

    /**
     * Tries to find the label for the specified path
     *
     * @param path the directory path
     * @return An empty string if the path is empty or no volume with a label contains it
     */
    public String getVolumeLabel(String path) {
        String label = "";
        if (TextUtils.isEmpty(path)) {
            return label;
        }

        StorageVolume volume = findVolume(path);
        if (volume != null && !TextUtils.isEmpty(volume.label)) {
            label = volume.label;
        }

        return label;
    }

    /**
     * Picks the app-specific Pictures folder that lies on the same volume as refPath and creates
     * destPath beneath it, for example the card's app Pictures folder when refPath is on a card.
     * Volumes are compared by identity, which works because findVolume returns the instances kept
     * by reload. Returns null when no such folder exists, creation fails or an exception is
     * thrown.
     */
    public String createPicturesDir(String refPath, String destPath) {
        String resolvedPath = null;
        try {
            File[] pics = ContextCompat.getExternalFilesDirs(app.getAppContext(), Environment.DIRECTORY_PICTURES);

            if (pics != null && pics.length > 0) {
                StorageVolume volume = findVolume(refPath);
                if (volume != null) {
                    for (File file : pics) {
                        if (volume == findVolume(file.getAbsolutePath())) {
                            File destDir = new File(file, destPath);
                            // An existing destDir is reused; if mkdirs fails for one that does not
                            // exist, null is returned.
                            if (!destDir.exists() && !destDir.mkdirs()) {
                                return resolvedPath;
                            }

                            resolvedPath = destDir.getAbsolutePath();
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return resolvedPath;
    }

    /**
     * Moves source to destFolder and returns the new path or null. An existing destFolder is used
     * only if it is a directory that hasFileCount accepts and that deleteEmptyDir can remove first.
     */
    public String renameDir(String source, boolean restricted, File destFolder) throws FileNotFoundException {
        String resolvedPath = null;
        if (!TextUtils.isEmpty(source) && destFolder != null) {
            String newName;
            File oldFolder = new File(source);
            File dest;
            if (oldFolder.exists() && oldFolder.isDirectory()) {
                if (!destFolder.exists()) {
                    dest = destFolder;
                } else if (!destFolder.isDirectory()) {
                    return null; // destFolder exists but is not a directory
                } else if (PendingFileTransfer.hasFileCount(null, destFolder, 0)) {
                    String epPath = destFolder.getAbsolutePath(); // save expected path
                    if (!deleteEmptyDir(destFolder, restricted)) {
                        return null;
                    }

                    dest = new File(epPath);
                } else {
                    return null;
                }

                // With restricted storage and no directly writable external volume, the rename
                // goes through the grant covering source, and the new path is rebuilt from the
                // parent and the provider's reported name; without SAF or a grant the result stays
                // null.
                if (restricted && !isExternalWritable()) {
                    if (AppConfig.safSupported) {
                        DocumentTreeAccess treeAccess = findTreeAccess(source);
                        if (treeAccess != null) {
                            Uri destUri = treeAccess.renameDirectory(source, dest.getName());
                            if (destUri != null) {
                                newName = treeAccess.getDisplayName(app.getContentResolver(), destUri);
                                if (!TextUtils.isEmpty(newName)) {
                                    resolvedPath = CoreUtils.ensureTrailingSeparator(dest.getParent()) + newName;
                                }
                            }
                        }
                    }
                } else if (oldFolder.renameTo(dest)) {
                    resolvedPath = dest.getAbsolutePath();
                }
            }
        }

        return resolvedPath;
    }

    /**
     * Returns volume paths, primary first. Volume labels go into labels in the same order, so both
     * lists line up when labels starts empty.
     */
    public List getPaths(List labels) {
        ArrayList<String> paths = new ArrayList<>(4);
        if (primaryVolume != null) {
            paths.add(primaryVolume.path);
            if (labels != null) {
                labels.add(primaryVolume.label);
            }
        }
        for (Object obj : volumes) {
            if (obj != null) {
                StorageVolume volume = (StorageVolume) obj;
                paths.add(volume.path);
                if (labels != null) {
                    labels.add(volume.label);
                }
            }
        }

        return paths;
    }

    /**
     * The folder path of each volume location of dirType, with equal paths collapsing in the set.
     * A null dirType gives an empty set.
     */
    public Set getDirSet(FotoDirType dirType, boolean refOnly) {
        HashSet pathSet = new HashSet();

        if (dirType == null) {
            return pathSet;
        }

        int dtOrdinal = dirType.ordinal();
        if (primaryVolume != null) {
            FotoDirLocation location = primaryVolume.locations[dtOrdinal];
            if (location != null) {
                pathSet.add(location.getPath(refOnly));
            }
        }
        for (Object obj : volumes) {
            StorageVolume volume = (StorageVolume) obj;
            FotoDirLocation location = volume.locations[dtOrdinal];
            if (location != null) {
                pathSet.add(location.getPath(refOnly));
            }
        }

        return pathSet;
    }

    /**
     * Releases the same read and write flags that takePermission persists. No reload follows, so
     * documentAccess keeps the old grant until the next reload.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void releasePermission(Uri uri) {
        if (AppConfig.persistableUris) {
            ContentResolver resolver = app.getContentResolver();
            resolver.releasePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    /**
     * The listener becomes a weak key; adding it twice keeps a single entry.
     */
    public void addListener(ChangeListener listener) {
        if (listener != null) {
            listeners.put(listener, null);
        }
    }

    /**
     * True when an external volume exists and storage is unrestricted, or the volume is directly
     * writable, or its grant is writable. Failures set errorHolder.code: 500 with no external
     * volume, 510 before any grant map exists, and 520 when no grant is stored for the external
     * root. A read-only grant returns false and leaves the code unchanged.
     */
    public boolean checkWritable(ErrorCodeRef errorHolder) {
        boolean isWritableDir = true;
        if (externalVolume == null) {
            isWritableDir = false;

            if (errorHolder != null) {
                errorHolder.code = 500;
            }
        } else if (AppConfig.restrictedStorage &&
                !externalVolume.writable) {

            if (documentAccess == null) {
                isWritableDir = false;
                if (errorHolder != null) {
                    errorHolder.code = 510;
                }
            } else {
                DocumentTreeAccess treeAccess =
                        (DocumentTreeAccess) documentAccess.get(externalVolume.getPath());
                if (treeAccess == null) {
                    isWritableDir = false;

                    if (errorHolder != null) {
                        errorHolder.code = 520;
                    }
                } else {
                    isWritableDir = treeAccess.isWritable();
                }
            }
        }

        return isWritableDir;
    }

    /**
     * With useTreeAccess set and no directly writable external volume, tree access covering the
     * folder is used when SAF allows it. Without SAF under restricted storage nothing is deleted.
     * Elsewhere deleteRecursive removes the contents.
     */
    public boolean deleteDir(File folder, boolean useTreeAccess) {
        boolean isDeleted = false;
        // A path that does not exist or is a plain file returns false without deleting anything.
        if (folder != null && folder.exists() && folder.isDirectory()) {
            if (useTreeAccess && (externalVolume == null || !externalVolume.writable)) {
                if (AppConfig.safSupported) {
                    String path = folder.getAbsolutePath();
                    DocumentTreeAccess treeAccess = findTreeAccess(path);
                    if (treeAccess == null) {
                        isDeleted = deleteRecursive(folder);
                    } else {
                        isDeleted = treeAccess.delete(path);
                    }
                } else if (!AppConfig.restrictedStorage) {
                    isDeleted = deleteRecursive(folder);
                }
            } else {
                isDeleted = deleteRecursive(folder);
            }
        }

        return isDeleted;
    }

    /**
     * False when no volume holds the path or the path matches any location of its volume.
     * Otherwise hasFileCount decides for fileCount > 0, and fileCount <= 0 returns true.
     */
    public boolean isRemovableDir(String fullFileName, int fileCount) {
        boolean writable = false;
        StorageVolume volume = findVolume(fullFileName);
        if (volume != null) {
            FotoDirLocation[] locations = volume.locations;
            if (locations != null) {
                for (FotoDirLocation location : locations) {
                    if (location != null && location.matchesPrefix(fullFileName)) {
                        return writable;
                    }
                }

                writable = fileCount > 0 ?
                        PendingFileTransfer.hasFileCount(fullFileName, null, fileCount) : true;
            }
        }

        return writable;
    }

    /**
     * isWriteProtected returning true means an external path without usable tree access, which is
     * taken as read-only. Other non-empty paths fall back to File.canWrite.
     */
    public boolean isReadOnlyDir(String path, AccessResult accessResult) {
        boolean writeProtected = isWriteProtected(path, accessResult);
        if (writeProtected || TextUtils.isEmpty(path)) {
            return writeProtected;
        }
        return new File(path).canWrite() ? false : true;
    }

    /**
     * An empty path gives false; otherwise the folder goes only if empty, through deleteEmptyDir.
     */
    public boolean deleteDirPath(String path, boolean useTreeAccess) {

        return TextUtils.isEmpty(path) ? false : this.deleteEmptyDir(new File(path), useTreeAccess);
    }

    /**
     * Replaces all volume state from StorageVolumeLister and returns the new version. The first
     * primary volume with a non-empty path becomes primaryVolume and is kept out of volumes; every
     * other volume, including the first external one that becomes externalVolume, is appended to
     * volumes. Being synchronized, two reloads cannot interleave their rebuilds.
     */
    public synchronized int reload(Context optContext) {
        StorageVolumeLister lister = new StorageVolumeLister();
        if (optContext == null) {
            optContext = app.getAppContext();
        }

        List volumeList = lister.listVolumes(optContext);
        int count = volumeList == null ? 0 : volumeList.size();

        volumes = new ArrayList();
        primaryVolume = null;
        externalVolume = null;
        volumeFlags = new SparseIntArray(count);

        TreeSet pathSet = this.newPathSet(count);
        for (int index = 0; index < count; ++index) {
            StorageVolume volume = (StorageVolume) volumeList.get(index);
            if (volume != null) {
                if (pathSet != null) {
                    pathSet.add(volume.path);
                }

                // A later volume also marked primary falls through to the else branch and is
                // listed like a secondary volume.
                if (primaryVolume == null && volume.primary && !TextUtils.isEmpty(volume.path)) {
                    primaryVolume = volume;
                    if (volume.id != 0) {
                        // Example: a primary volume with id 5 gets flags 0x2 (WRITE); id 0 gets no
                        // entry and so reads as 0.
                        volumeFlags.put(volume.id, FLAG_WRITE);
                    }

                    primaryVolume.label = optContext.getString(R.string.internal_storage);
                } else {
                    if (externalVolume == null && volume.external) {
                        externalVolume = volume;
                        externalVolume.label = optContext.getString(R.string.default_external_storage_name);

                        // A writable volume gets 0x4; a non-writable one gets 0xC, whose DELETE
                        // bit loadPermissions clears when it finds a writable grant.
                        volumeFlags.put(volume.id, volume.writable ? FLAG_CREATE :
                                (FLAG_CREATE | FLAG_DELETE));
                    }

                    volumes.add(volume);

                    if (volume != externalVolume) {
                        // Auxiliary volumes get the aux_storage string followed by their own label
                        // in parentheses, so a volume labelled "USB" ends with "(USB)".
                        String label = optContext.getString(R.string.aux_storage);
                        if (!TextUtils.isEmpty(volume.label)) {
                            label += "(" + volume.label + ")";
                        }

                        volume.label = label;
                    }
                }
            }
        }

        noOverlap = hasNoNestedPaths(pathSet);
        if (volumeList != null) {
            volumeList.clear();
        }
        // The order matters: the version is bumped first so listeners see it, grants load before
        // the default dirs because populateVolume reads documentAccess, and listeners run last on
        // the finished state.
        ++version;

        loadPermissions();
        initDefaultDirs();
        notifyListeners();

        return version;
    }

    /**
     * Starts from the count returned by PendingFileTransfer.deleteFiles, then deletes each
     * non-empty path left in the list. External paths go through covering tree access when SAF is on and are skipped under restricted
     * storage without SAF. Everything else, or a path with no covering access, uses File.delete. A
     * tree access exception leaves that file uncounted.
     */
    public int deleteFiles(List files) {
        int deleteCount = PendingFileTransfer.deleteFiles(files, true);
        if (files.size() > 0) {
            for (Object obj : files) {
                String path = (String) obj;
                if (TextUtils.isEmpty(path)) {
                    continue;
                }

                DocumentTreeAccess access = null;
                if (isExternal(path)) {
                    if (AppConfig.safSupported) {
                        access = findTreeAccess(path);
                    } else if (AppConfig.restrictedStorage) {
                        continue;
                    }
                }

                if (access != null) {
                    try {
                        if (access.delete(path)) {
                            ++deleteCount;
                        }
                    } catch (Exception ex) {
                        // do nothing
                    }
                } else {
                    File file = new File(path);
                    if (file.delete()) {
                        ++deleteCount;
                    }
                }
            }
        }

        return deleteCount;
    }

    /**
     * Root path of the volume holding fullPath, or null when no volume holds it.
     */
    public String getVolumePath(String fullPath) {
        StorageVolume volume = findVolume(fullPath);

        return volume == null ? null : volume.getPath();
    }

    /**
     * Returns the absolute path of an existing directory, and null for an empty path or an
     * existing non-directory. Otherwise it tries to create the folder through resolveDir, with
     * isRestricted choosing the route.
     */
    public String resolvePath(String folderPath, boolean isRestricted) {
        String resolvedPath = null;
        if (!TextUtils.isEmpty(folderPath)) {
            File targetDir = new File(folderPath);
            if (targetDir.exists()) {
                if (targetDir.isDirectory()) {
                    resolvedPath = targetDir.getAbsolutePath();
                }
            } else {
                resolvedPath = resolveDir(targetDir, isRestricted);
            }
        }

        return resolvedPath;
    }

    public void removeListener(ChangeListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * File.delete removes only empty directories, so a folder with contents stays and false is
     * returned. Routing by useTreeAccess matches deleteDir.
     */
    public boolean deleteEmptyDir(File folder, boolean useTreeAccess) {
        boolean isDeleted = false;
        if (folder != null && folder.exists() && folder.isDirectory()) {
            if (useTreeAccess && (externalVolume == null || !externalVolume.writable)) {
                if (AppConfig.safSupported) {
                    String path = folder.getAbsolutePath();
                    DocumentTreeAccess treeAccess = findTreeAccess(path);
                    if (treeAccess == null) {
                        isDeleted = folder.delete();
                    } else {
                        isDeleted = treeAccess.delete(path);
                    }
                } else if (!AppConfig.restrictedStorage) {
                    folder.delete();
                    isDeleted = !folder.exists();
                }
            } else {
                folder.delete();
                isDeleted = !folder.exists();
            }
        }

        return isDeleted;
    }

    /**
     * Also reports through accessResult whether the path is on the external volume. Only an
     * external path on a volume that is not directly writable can be protected, and then only when
     * SAF is off or no grant with access covers it. isExternal is false whenever externalVolume is
     * null, so the writable check never reads a null volume.
     */
    public boolean isWriteProtected(String fullFileName, AccessResult accessResult) {
        boolean writeProtected = true;
        boolean isExternal = isExternal(fullFileName);
        if (accessResult != null) {
            accessResult.value = isExternal;
        }
        if (isExternal && !externalVolume.writable) {
            if (AppConfig.safSupported) {
                DocumentTreeAccess access = findTreeAccess(fullFileName);
                if (access != null && access.hasAccess()) {
                    writeProtected = false;
                }
            }
        } else {
            writeProtected = false;
        }

        return writeProtected;
    }

    /**
     * True only when useTreeAccess is set, no directly writable external volume exists, and SAF
     * is enabled.
     */
    public boolean isTreeAvailable(boolean useTreeAccess) {
        return useTreeAccess && !isExternalWritable() ? isSafEnabled() : false;
    }

    /**
     * Collects valid infos for dirType from the primary volume, then from the listed volumes,
     * tagging each with its volume root. Returns null instead of an empty array when nothing
     * qualifies. With forCreate the primary location must resolve before its info is taken.
     */
    public FotoDirInfo[] getDirInfos(FotoDirType dirType, boolean forCreate) {
        if (dirType == null) {
            return null;
        }

        int dtOrdinal = dirType.ordinal();
        ArrayList<FotoDirInfo> dirList = new ArrayList();

        if (primaryVolume != null) {
            FotoDirLocation location = primaryVolume.locations[dtOrdinal];
            if (location != null && (!forCreate || location.resolve(this))) {
                FotoDirInfo dirInfo = location.toInfo(forCreate);
                if (dirInfo.isValid() && !TextUtils.isEmpty(primaryVolume.getPath())) {
                    dirInfo.setVolumePath(primaryVolume.getPath());

                    dirList.add(dirInfo);
                }
            }
        }
        for (Object obj : volumes) {
            if (obj != null) {
                StorageVolume volume = (StorageVolume) obj;
                FotoDirLocation location = volume.locations[dtOrdinal];
                if (location != null) {
                    FotoDirInfo dirInfo = location.toInfo(forCreate);
                    if (dirInfo.isValid() && !TextUtils.isEmpty(volume.getPath())) {
                        dirInfo.setVolumePath(volume.getPath());

                        dirList.add(dirInfo);
                    }
                }
            }
        }

        int count = dirList.size();

        return count <= 0 ? null : dirList.toArray(new FotoDirInfo[count]);
    }

    /**
     * Scans every stored grant and returns the first whose covers accepts folderPath with a
     * trailing separator; a null path or no map gives null.
     */
    public DocumentTreeAccess findTreeAccess(String folderPath) {
        if (folderPath != null && documentAccess != null) {
            int count = documentAccess.size();
            for (int index = 0; index < count; ++index) {
                DocumentTreeAccess access = (DocumentTreeAccess) documentAccess.valueAt(index);
                if (access != null && access.covers(CoreUtils.ensureTrailingSeparator(folderPath))) {
                    return access;
                }
            }
        }

        return null;
    }

    /**
     * Checks the file's parent folder, or the path itself when it is an existing directory, so a
     * path that does not exist counts as a file. Example: "/sd/DCIM/a.jpg" is checked as
     * "/sd/DCIM".
     */
    public DocumentTreeAccess findTreeAccessFor(String fullFileName) {
        DocumentTreeAccess treeAccess = null;
        if (fullFileName != null && documentAccess != null) {
            File file = new File(fullFileName);
            String checkPath = file.isDirectory() ? fullFileName : file.getParent();
            treeAccess = findTreeAccess(checkPath);
        }

        return treeAccess;
    }

    /**
     * True only under restricted storage with SAF and a non-writable external volume, and then
     * only when no grant map exists yet or the external root has no writable grant.
     */
    public boolean needsPermission() {
        if (AppConfig.restrictedStorage && isSafEnabled() && externalVolume != null &&
                !externalVolume.writable) {
            if (documentAccess == null) {
                return true;
            }
            DocumentTreeAccess treeAccess = (DocumentTreeAccess) documentAccess.get(externalVolume.getPath());
            return treeAccess == null || !treeAccess.isWritable();
        }
        return false;
    }

    public String getExternalPath() {
        return this.externalVolume == null ? null : this.externalVolume.getPath();
    }

    public boolean isExternal(String folderPath) {
        boolean result = false;
        if (folderPath != null && externalVolume != null) {
            // Without noOverlap the external volume must be the deepest volume holding the path,
            // so a file on a volume mounted inside the external root is not external.
            if (noOverlap) {
                result = externalVolume.contains(folderPath);
            } else {
                result = findVolume(folderPath) == externalVolume;
            }
        }

        return result;
    }

    public String resolveDirPath(String targetPath) {

        // An empty path gives null; otherwise the folder is found or created, and external paths
        // take the restricted route.
        return TextUtils.isEmpty(targetPath) ? null :
                resolvePath(targetPath, isExternal(targetPath));

    }
}
