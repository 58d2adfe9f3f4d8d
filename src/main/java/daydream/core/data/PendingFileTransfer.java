/*
 * Moves, renames, copies and deletes one file between a source path and a target directory, using
 * plain java.io calls or a DocumentTreeAccess found through StorageDirManager when tree access is
 * available. An instance holds a source path, MIME type and target directory. resolveSource and
 * prepareTarget look up tree access for both folders, pick a free target name and record folder
 * document URIs. commitRename, moveSourceToTarget, deleteTarget, removeTargetFile and deleteSource
 * then act on that shared state and may replace targetFile or set resultUri. Static helpers build
 * "(1)"-suffixed names, open output URIs or descriptors, copy streams with progress and cancel
 * checks, and compare content.
 */
package daydream.core.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import daydream.core.common.AccessResult;
import daydream.core.task.CancelChecker;
import daydream.core.util.NameRef;
import daydream.core.util.CoreUtils;

public class PendingFileTransfer {

    /**
     * Status values that copyStream passes as the status argument of ProgressCallback.postText.
     */
    static final int STATUS_OK = 0;
    static final int STATUS_CANCELLED = 100;
    static final int STATUS_WARNING = 200;
    static final int STATUS_FAILED = 300;
    static final int STATUS_SKIPPED = 400;
    static final int STATUS_UNKNOWN = 500;

    /**
     * Set by the constructor; every source operation reads it, and it becomes null only through
     * clear.
     */
    private File sourceFile;
    /**
     * Tree access for the source's parent, set by resolveSource or prepareTarget. When null,
     * deleteSource and deleteTarget use plain File calls.
     */
    private DocumentTreeAccess sourceAccess;
    /**
     * Tree access for targetDir, set by prepareTarget. Null selects the plain File path in
     * commitRename, moveSourceToTarget, deleteTarget and removeTargetFile.
     */
    private DocumentTreeAccess targetAccess;
    /**
     * prepareTarget may add "(1)" suffixes, and commitRename or moveSourceToTarget replace it when
     * the tree reports a different name.
     */
    private File targetFile;
    /**
     * Document URI of the source's parent folder; deleteTarget copies the target back into it.
     */
    private String sourceDocUri;
    /**
     * The constructor passes it through ensureTrailingSeparator.
     */
    private String targetDir;
    private String mimeType;
    /**
     * Document URI of the target folder, handed to renameDocument and copyDocument; holds the
     * fixed non-tree URI string when the target has no tree access.
     */
    private String safUri;
    /**
     * Reset to the fixed non-tree URI string at the start of commitRename and moveSourceToTarget,
     * then replaced by the tree's result URI on success.
     */
    private String resultUri;

    /**
     * Tree fields stay null until resolveSource or prepareTarget runs.
     */
    public PendingFileTransfer(String path, String mimeType, String target) {
        sourceFile = new File(path);
        sourceDocUri = null;
        this.mimeType = mimeType;
        targetDir = CoreUtils.ensureTrailingSeparator(target);
    }

    /**
     * Deletes each path and returns how many are gone afterwards; a path that no longer exists
     * counts as deleted. Empty or null entries are dropped from the list whatever removeFromList
     * says and are not counted. A failed delete keeps its entry. Entries must be Strings or the
     * cast throws. Example: ["", "/a", "/missing"] with /a deletable returns 2.
     */
    public static int deleteFiles(List files, boolean removeFromList) {
        int count = 0;
        if (null != files) {
            // An explicit iterator allows removal while walking the list.
            Iterator itor = files.iterator();
            while (itor.hasNext()) {
                String path = (String)itor.next();
                if (TextUtils.isEmpty(path)) {
                    itor.remove();
                } else {
                    File file = new File(path);
                    if (!file.exists() || file.delete()) {
                        ++count;
                        if (removeFromList) {
                            itor.remove();
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Returns a URI for a new file beside newPath, or null when newPath is empty or the tree has
     * no access for its folder. The name always goes through uniqueFile, so a free path /x/a.jpg
     * still becomes /x/a(1).jpg. With the tree available, a document is created; otherwise a file:
     * URI is returned.
     */
    public static Uri resolveOutputUri(Context context,
                                       StorageDirManager manager, boolean useTreeAccess, String newPath, String mime)
            throws FileNotFoundException {
        Uri contentUri = null;
        if (!TextUtils.isEmpty(newPath)) {
            // An extension from the MIME type replaces the one in newPath. A null result, for a
            // type the map doesn't know, lets uniqueFile keep the path's own extension.
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            File file = uniqueFile(new File(newPath), ext);
            // A null manager falls back to the shared instance.
            if (null == manager) {
                manager = StorageDirManager.getInstance(context);
            }
            if (manager.isTreeAvailable(useTreeAccess)) {
                String dir = CoreUtils.ensureTrailingSeparator(file.getParent());
                DocumentTreeAccess root = manager.findTreeAccess(dir);
                if (null != root) {
                    contentUri = root.createDocumentUri(dir, mime, file.getName());
                }
            } else if (null != file) {
                contentUri = Uri.fromFile(file);
            }
        }
        return contentUri;
    }

    /**
     * Opens a write descriptor for a new file at path and reports its final path through outPath.
     * Unlike resolveOutputUri, the name changes only when path already exists. External paths with
     * tree access go through a created document opened in "w" mode. Other paths are opened
     * directly with create and read-write. Returns null for an empty path, a null unique name,
     * missing tree access or a failed document creation.
     */
    public static ParcelFileDescriptor openOutputDescriptor(Context context,
            String path, String mime, NameRef outPath) throws FileNotFoundException {
        ParcelFileDescriptor fd;
        if (TextUtils.isEmpty(path)) {
            fd = null;
        } else {
            StorageDirManager manager = StorageDirManager.getInstance(context);
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            File file = new File(path);
            if (file.exists()) {
                file = uniqueFile(file, ext);
                if (null == file) {
                    return null;
                }
            }
            // Both the external check and tree availability must hold; otherwise direct file
            // access is used.
            if (manager.isExternal(path) && manager.isTreeAvailable(true)) {
                String dir = CoreUtils.ensureTrailingSeparator(file.getParent());
                DocumentTreeAccess root = manager.findTreeAccess(dir);
                if (null == root) {
                    fd = null;
                } else {
                    Uri uri = root.createDocumentUri(dir, mime, file.getName());
                    if (null == uri) {
                        fd = null;
                    } else {
                        ContentResolver cr = context.getContentResolver();
                        fd = cr.openFileDescriptor(uri, "w");
                        if (null != fd && null != outPath) {
                            // A file: URI yields its path directly. For content URIs the display
                            // name is asked from the tree, since the provider may alter it, and
                            // joined to dir. An empty name leaves outPath unchanged.
                            if ("file".equals(uri.getScheme())) {
                                outPath.name = uri.getPath();
                            } else {
                                String name = root.getDisplayName(cr, uri);
                                if (!TextUtils.isEmpty(name)) {
                                    outPath.name = dir + name;
                                }
                            }
                        }
                    }
                }
            } else {
                // outPath is set before opening, so it holds the path even if
                // ParcelFileDescriptor.open throws.
                if (null != outPath) {
                    outPath.name = file.getAbsolutePath();
                }
                fd = ParcelFileDescriptor.open(file,
                        ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
            }
        }
        return fd;
    }

    /**
     * Returns a File that does not exist yet by appending "(1)" to the base name, again and again,
     * until the name is free. The first candidate always carries one suffix. A given ext replaces
     * the path's own extension; without one the path's extension is kept. Example: /d/a.txt with
     * ext null, where /d/a(1).txt exists, gives /d/a(1)(1).txt. Returns null for a null file.
     */
    public static File uniqueFile(File file, String ext) {
        File result;
        if (null == file) {
            result = null;
        } else {
            String path = file.getAbsolutePath();
            boolean hasExt = !TextUtils.isEmpty(ext);
            int sep = path.lastIndexOf('.');
            // Only a dot inside the file name, after its first character, starts an extension.
            if (sep > path.lastIndexOf(File.separatorChar) + 1) {
                if (!hasExt) {
                    ext = path.substring(sep + 1);
                }
                path = path.substring(0, sep);
            } else if (!hasExt) {
                ext = "";    // no extension
            }
            if (TextUtils.isEmpty(path)) {
                return null;
            }
            if (!TextUtils.isEmpty(ext)) {
                ext = '.' + ext;
            }
            // Suffixes pile up on path each pass rather than counting up: (1), (1)(1), (1)(1)(1).
            do {
                path += "(1)";
                String newPath = String.format(Locale.getDefault(), "%s%s", path, ext);
                result = new File(newPath);
            } while (result.exists());
        }
        return result;
    }

    /**
     * Reads the DISPLAY_NAME of the first row. Returns null for a null cursor, no rows, a null
     * value or any exception, and closes the cursor in every case.
     */
    static String queryDisplayName(ContentResolver cr, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, new String[] { OpenableColumns.DISPLAY_NAME },
                    null, null, null);
            return cursor != null && cursor.moveToFirst() && !cursor.isNull(0) ?
                    cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        } finally {
            CoreUtils.closeCursorQuietly(cursor);
        }
    }

    /**
     * Null when the path has no parent part, as for "a.txt".
     */
    public static String parentPath(String path) {
        return new File(path).getParent();
    }

    /**
     * Builds the absolute path of a file named sibling in path's folder; for example ("/d/a.jpg",
     * "b.xmp") gives "/d/b.xmp". Returns null for empty inputs or a path without a parent.
     */
    public static String siblingPath(String path, String sibling) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(sibling)) {
            return null;
        }
        String dir = new File(path).getParent();
        return TextUtils.isEmpty(dir) ? null :
                new File(dir, sibling).getAbsolutePath();
    }

    /**
     * Replaces any existing contents of dirName/fileName and returns the absolute path, or null
     * after an IOException. FileWriter encodes with the platform default charset.
     */
    public static String writeTextFile(String dirName, String fileName, String contents) {
        String result = null;
        File file = new File(dirName, fileName);
        FileWriter writer = null;
        try {
            file.createNewFile();
            writer = new FileWriter(file);
            writer.write(contents);
            writer.flush();
            result = file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CoreUtils.closeQuietly(writer);
        }
        return result;
    }

    /**
     * True only when the bytes read from uri match data. A null uri, null or empty data, or any
     * exception gives false.
     */
    public static boolean contentMatchesBytes(ContentResolver resolver, Uri uri, byte[] data) {
        boolean result = false;
        if (null != uri && null != data && data.length > 0) {
            ParcelFileDescriptor fd = null;
            FileInputStream input = null;
            try {
                fd = resolver.openFileDescriptor(uri, "r");
                if (null != fd) {
                    input = new FileInputStream(fd.getFileDescriptor());
                    byte[] temp = new byte[data.length];
                    // Only one read call is made; any tail of temp it does not fill stays zero and
                    // is compared as zero.
                    input.read(temp);
                    result = Arrays.equals(temp, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CoreUtils.closeQuietly(input);
                CoreUtils.closeDescriptorQuietly(fd);
            }
        }
        return result;
    }

    /**
     * Needs an existing source and a free target; otherwise returns false and does nothing. A
     * rename is tried first when tryRename is true. Otherwise the file is copied through
     * copyStream, and a copy leaves the source in place.
     */
    private boolean moveFile(File sourceFile, File target, boolean tryRename,
                CancelChecker checker, ProgressCallback callback) {
        boolean result = false;
        if (null != sourceFile && sourceFile.exists() && null != target && !target.exists()) {
            if (!tryRename) {
                result = false;
            } else {
                result = sourceFile.renameTo(target);
            }
            if (!result) {
                FileInputStream input = null;
                FileOutputStream output = null;
                boolean failed = false;
                try {
                    output = new FileOutputStream(target);
                    input = new FileInputStream(sourceFile);
                    if (null != input && null != output) {
                        // copyStream returns false on cancel or IOException, and both mark the
                        // copy as failed.
                        if (copyStream(input, output, sourceFile.length(), checker, callback)) {
                            output.flush();
                            result = true;
                        } else {
                            failed = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                    failed = true;
                } finally {
                    CoreUtils.closeQuietly(input);
                    CoreUtils.closeQuietly(output);
                }
                // A copy that did not finish drops the partial target.
                if (failed) {
                    target.delete();
                }
            }
        }
        return result;
    }

    /**
     * Copies until totalSize bytes are read or the stream ends, so a source shorter than totalSize
     * still returns true. A totalSize of 0 copies nothing and returns true. Progress counts units
     * of progressUnit bytes: 1 KiB units can pass int range near 2 TiB, so files from 1 TiB up use
     * 1 MiB units. For example, a 16 MiB file reports up to 16384.
     */
    public static boolean copyStream(InputStream input, OutputStream output, long totalSize,
                CancelChecker checker, ProgressCallback callback) {
        boolean result = false;
        int totalStatus = STATUS_OK;
        long totalRead = 0;
        // Progress events go out only for sizes of at least 8 MiB with a callback. Smaller copies
        // still get the opening and closing calls. 1099511627776 is 1 TiB.
        boolean notify = totalSize >= 8388608 && null != callback;
        final int progressUnit = notify ? (totalSize >= 1099511627776L ? 1048576 : 1024)
                : 1024;
        try {
            if (null != callback) {
                // The step total uses the same unit as the later events, so their counts line up.
                callback.onStep(1, (int)(totalSize / progressUnit),
                        progressUnit);
                callback.postMessage(1, null);
            }
            // 64 KiB per read.
            byte[] buffer = new byte[65536];
            int bytesRead, checkIn = 0;
            // Once totalRead reaches totalSize no further read is made. The last chunk can take
            // totalRead past totalSize when the stream is longer.
            while (totalRead < totalSize && -1 != (bytesRead = input.read(buffer))) {
                output.write(buffer, 0, bytesRead);
                totalRead += bytesRead;
                if (notify) {
                    callback.postEvent(1,
                            (int)(totalRead / progressUnit), 0);
                }
                // NOTE: check for every 8th iteration.
                if ((checkIn++ % 8) == 0 && checker.isCancelled()) {
                    totalStatus = STATUS_CANCELLED;
                    break;
                }
            }
            // A normal end, even with a source shorter than totalSize, keeps status OK.
            result = totalStatus == STATUS_OK;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
            totalStatus = STATUS_FAILED;
        } catch (Throwable e) {
            if (null != callback) {
                callback.postText(1,
                        (int)(totalRead / progressUnit), STATUS_FAILED, null);
            }
            throw e;
        }
        // The closing report carries the units copied and the final status.
        if (null != callback) {
            callback.postText(1,
                    (int)(totalRead / progressUnit), totalStatus, null);
        }
        return result;
    }

    /**
     * Checks that dir, or path when dir is null, holds exactly count entries. An empty folder, a
     * missing one or a plain file, where list gives null, matches only when count is at most 0.
     * Example: an empty folder with count 0 gives true; with count 1 it gives false.
     */
    public static boolean hasFileCount(String path, File dir, int count) {
        boolean result = true;
        if (null == dir) {
            dir = new File(path);
        }
        String[] fileList = dir.list();
        if (null != fileList && fileList.length > 0) {
            result = fileList.length == count;
        } else {
            result = count <= 0;
        }
        return result;
    }

    /**
     * A limit of 1 leaves out empty files as well as missing ones.
     */
    public String getPathIfSizeAtLeast(long limit) {
        return null == targetFile || 
                !targetFile.exists() || targetFile.length() < limit ? null :
                    targetFile.getAbsolutePath();
    }

    /**
     * resultUri keeps its value, so getResultUri still answers after clear.
     */
    public void clear() {
        sourceFile = null;
        sourceDocUri = null;
        mimeType = null;
        sourceAccess = null;
        targetDir = null;
        safUri = null;
        targetFile = null;
        targetAccess = null;
    }

    /**
     * False only when the source is missing, or the tree is available but gives no access for the
     * parent. sourceDocUri, the source folder's document, is set only on the tree path.
     */
    public boolean resolveSource(Context context, boolean resolveTree) {
        boolean resolved = false;
        if (null != sourceFile && sourceFile.exists()) {
            StorageDirManager manager = StorageDirManager.getInstance(context);
            // Without the tree, only existence is checked and sourceAccess is left as it was.
            if (manager.isTreeAvailable(resolveTree)) {
                sourceAccess = manager.findTreeAccess(sourceFile.getParent());
                if (null == sourceAccess) {
                    return resolved;
                }
                sourceDocUri = sourceAccess.getDocumentUri(sourceFile.getParent());
            }
            resolved = true;
        }
        return resolved;
    }

    /**
     * When access is not yet granted and the target name already exists, this returns true at
     * once. resultUri is set and targetFile points at the existing file. Otherwise
     * accessResult.value is switched on as a side effect. prepared needs a writable tree or a
     * writable parent directory.
     */
    public boolean prepareTarget(Context context, boolean resolveTree,
                                 String targetName, final AccessResult accessResult,
                                 boolean sourceResolved) {
        boolean prepared = false;
        if (!TextUtils.isEmpty(targetDir)) {
            String name = targetName;
            // sourceFile must be non-null here when targetName is null.
            if (null == name) {
                name = sourceFile.getName();
            }
            StorageDirManager manager = StorageDirManager.getInstance(context);
            // While value is false, an existing target counts as done. resultUri gets the target
            // folder's document URI, or the fixed non-tree URI string.
            if (!accessResult.value) {
                targetFile = new File(targetDir, name);
                if (targetFile.exists()) {
                    targetAccess = manager.findTreeAccess(targetDir);
                    if (null != targetAccess) {
                        resultUri = targetAccess.getDocumentUri(targetDir);
                    } else {
                        resultUri = "FourtoContent://NonSafDoc";
                    }
                    return true;     // target exists in permitted directory.
                }
                // Callers sharing accessResult skip this existence check from now on and get a
                // unique name instead.
                accessResult.value = true;
            }
            if (null != sourceFile && sourceFile.exists()) {
                // With sourceResolved true, sourceAccess and sourceDocUri are expected to come
                // from an earlier resolveSource call.
                if (!sourceResolved && manager.isTreeAvailable(resolveTree)) {
                    sourceAccess = manager.findTreeAccess(sourceFile.getParent());
                    if (null == sourceAccess) {
                        return prepared;
                    }
                    sourceDocUri = sourceAccess.getDocumentUri(sourceFile.getParent());
                }
                targetFile = new File(targetDir, name);
                // An existing name gets "(1)" suffixes with its own extension, so b.jpg becomes
                // b(1).jpg.
                if (targetFile.exists()) {
                    targetFile = uniqueFile(targetFile, null);
                }
                if (null != targetFile) {
                    targetAccess = manager.findTreeAccess(targetDir);
                    // With tree access the folder must be writable. Without it, canWrite on the
                    // folder decides.
                    if (null != targetAccess) {
                        if (targetAccess.isWritable()) {
                            safUri = targetAccess.getDocumentUri(targetDir);
                            prepared = true;
                        }
                    } else {
                        safUri = "FourtoContent://NonSafDoc";
                        // This local targetDir hides the field; for a file that doesn't exist yet,
                        // it is the parent folder.
                        File targetDir = targetFile.isDirectory() ? targetFile : targetFile.getParentFile();
                        if (null != targetDir) {
                            prepared = targetDir.canWrite();
                        }
                    }
                }
            }
        }
        return prepared;
    }

    /**
     * Needs prepareTarget first, since sourceFile and targetFile are used without null checks.
     * Without tree access, File.renameTo goes to the full target path. With it, renameDocument
     * gets the source path, new name and safUri. A returned name that differs, ignoring case,
     * replaces targetFile inside targetDir.
     */
    public boolean commitRename(ProgressCallback callback) throws FileNotFoundException {
        boolean committed;
        resultUri = "FourtoContent://NonSafDoc";
        if (null == targetAccess) {
            committed = sourceFile.renameTo(targetFile);
        } else {
            RenameResult result = targetAccess.renameDocument(
                    sourceFile.getAbsolutePath(), targetFile.getName(), safUri);
            if (null == result) {
                committed = false;
            } else {
                if (null != result.name && !result.name.equalsIgnoreCase(targetFile.getName())) {
                    targetFile = new File(targetDir, result.name);
                }
                resultUri = result.uri;
                committed = true;
            }
        }
        return committed;
    }

    /**
     * Undoes a move. If the source is gone, the target is first copied back into sourceDocUri
     * through a writable source tree, or moved back with moveFile. The target is then deleted.
     * Returns false when the target is missing or the restore fails; if the source still exists,
     * only the target is deleted.
     */
    public boolean deleteTarget(CancelChecker checker, ProgressCallback callback)
            throws FileNotFoundException {
        if (null == sourceFile || null == targetFile || !targetFile.exists()) {
            return false;
        }
        if (!sourceFile.exists()) {
            if (null != sourceAccess && sourceAccess.isWritable()) {
                if (sourceAccess.copyDocument(targetFile, mimeType, sourceDocUri,
                        sourceFile.getName(), checker, callback) == null) {
                    return false;
                }
            } else if (!moveFile(targetFile, sourceFile, true, checker, callback)) {
                return false;
            }
        }
        return targetAccess != null ?
                targetAccess.delete(targetFile.getAbsolutePath()) :
                targetFile.delete();
    }

    /**
     * Deletes through targetAccess when set, else directly. Returns false when there is no target
     * or it does not exist.
     */
    public boolean removeTargetFile(boolean undo) {
        boolean result = false;
        if (null != targetFile && targetFile.exists()) {
            result = null == targetAccess ? targetFile.delete() :
                    targetAccess.delete(targetFile.getAbsolutePath());
        }
        return result;
    }

    /**
     * With tree access, copyDocument writes a copy of sourceFile into safUri under targetFile's
     * name. A differing returned name replaces targetFile. The source stays in place; deleteSource
     * can remove it.
     */
    public boolean moveSourceToTarget(boolean tryRename,
                    CancelChecker checker, ProgressCallback callback)
                    throws FileNotFoundException {
        boolean result;
        resultUri = "FourtoContent://NonSafDoc";
        if (null == targetAccess) {
            // A rename is tried only when tryRename is true.
            result = moveFile(sourceFile, targetFile, tryRename, checker, callback);
        } else {
            RenameResult renameResult = targetAccess.copyDocument(sourceFile, mimeType,
                    safUri, targetFile.getName(), checker, callback);
            if (null == renameResult) {
                result = false;
            } else {
                if (null != renameResult.name && !renameResult.name.equalsIgnoreCase(targetFile.getName())) {
                    targetFile = new File(targetDir, renameResult.name);
                }
                resultUri = renameResult.uri;
                result = true;
            }
        }
        return result;
    }

    /**
     * True after the source is renamed, moved or deleted; false when no source is set.
     */
    public boolean isSourceMissing() {
        return null != sourceFile && !sourceFile.exists();
    }

    /**
     * A missing source counts as deleted. With source tree access, deletion also needs a writable
     * tree.
     */
    public boolean deleteSource() {
        if (null == sourceFile) {
            return false;
        } else if (!sourceFile.exists()) {
            return true;
        } else if (null == sourceAccess) {
            return sourceFile.delete();
        } else {
            return sourceAccess.isWritable() &&
                    sourceAccess.delete(sourceFile.getAbsolutePath());
        }
    }

    public String getTargetPath() {
        return null == targetFile ? null : targetFile.getAbsolutePath();
    }

    /**
     * Null for a missing file, while getTargetPath returns the path either way.
     */
    public String getTargetName() {
        return null == targetFile || !targetFile.exists() ? null : targetFile.getName();
    }

    /**
     * -1000 is returned when targetFile is unset; a set but missing file gives 0 from
     * File.lastModified.
     */
    public long getTargetLastModified() {
        return null == targetFile ? -1000 : targetFile.lastModified();
    }

    /**
     * Set by prepareTarget, commitRename or moveSourceToTarget.
     */
    public String getResultUri() {
        return resultUri;
    }
}
