package daydream.core.data;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import daydream.core.task.CancelChecker;
import daydream.core.util.CoreUtils;

/**
 * Access to one storage volume through a document tree the user granted (Storage Access
 * Framework). Documents are named by their file system paths: a path below the volume's root
 * maps to the document id "volumeId:relative/path".
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DocumentTreeAccess {
    /**
     * Only this authority passes validateTreeUri.
     */
    static final String AUTHORITY = "com.android.externalstorage.documents";

    private final Context context;
    private final TreeUriHolder tree;
    /**
     * Volume root, ending with a separator.
     */
    private final String volumePath;
    /**
     * Taken from the permission in forVolume; hasAccess and isWritable only report them.
     */
    private final boolean readable;
    private final boolean writable;

    DocumentTreeAccess(Context context, TreeUriHolder tree, String volumePath, boolean readable,
                       boolean writable) {
        this.context = context;
        this.tree = tree;
        this.volumePath = CoreUtils.ensureTrailingSeparator(volumePath);
        this.readable = readable;
        this.writable = writable;
    }

    /**
     * 0 for a document tree URI of the external storage provider; 1 for another scheme or
     * authority, 2 for a URI that is no tree, 3 for a tree id without a volume.
     */
    public static int validateTreeUri(Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                || !AUTHORITY.equals(uri.getAuthority())) {
            return 1;
        }
        List<String> segments = uri.getPathSegments();
        // Segments come back decoded, so a tree id reads like "primary:DCIM".
        if (segments.size() < 2 || !"tree".equals(segments.get(0))) {
            return 2;
        }
        // The colon must follow at least one character: "primary:DCIM" gives 0, while ":DCIM" or
        // "DCIM" give 3.
        return segments.get(1).indexOf(':') > 0 ? 0 : 3;
    }

    /**
     * Null for a URI that validateTreeUri refuses.
     */
    public static TreeUriHolder parseTreeUri(Context context, Uri uri) {
        if (validateTreeUri(uri) != 0) {
            return null;
        }
        // From tree id "primary:DCIM", volumeId is "primary" and path is "DCIM"; a whole-volume
        // grant "primary:" gives an empty path.
        String id = DocumentsContract.getTreeDocumentId(uri);
        int sep = id.indexOf(':');
        return new TreeUriHolder(uri, id.substring(0, sep),
                CoreUtils.trimTrailingSeparator(id.substring(sep + 1)));
    }

    /**
     * The access the grant gives to volume, or null when its tree lies on another volume or is a
     * folder below the volume's root. The primary volume's id is "primary", another volume's id is
     * the name of its root folder.
     */
    public static DocumentTreeAccess forVolume(Context context, UriPermission permission,
                                               TreeUriHolder holder, StorageVolume volume) {
        if (holder == null || volume == null || TextUtils.isEmpty(volume.path)) {
            return null;
        }
        // An empty holder path means the grant is the volume's root; a removable volume at
        // "/storage/card" matches volumeId "card" or "CARD".
        boolean matches = TextUtils.isEmpty(holder.path) && (volume.primary
                ? "primary".equalsIgnoreCase(holder.volumeId)
                : new File(volume.path).getName().equalsIgnoreCase(holder.volumeId));
        // The read and write flags are copied from the permission as it stands at this call.
        return matches ? new DocumentTreeAccess(context, holder, volume.path,
                permission.isReadPermission(), permission.isWritePermission()) : null;
    }

    public boolean hasAccess() {
        return readable;
    }

    public boolean isWritable() {
        return writable;
    }

    /**
     * dirPath ends with a separator; true when it is the volume's root or lies below it.
     */
    public boolean covers(String dirPath) {
        // Case is ignored, and the separator at the end of volumePath stops "/storage/card/" from
        // covering "/storage/cardX/"; a dirPath shorter than volumePath never matches.
        return dirPath != null && dirPath.regionMatches(true, 0, volumePath, 0, volumePath.length());
    }

    /**
     * The document URI of a path the tree covers, or null.
     */
    Uri toDocumentUri(String path) {
        // Adding the separator lets both a file path and the volume root itself pass covers.
        if (TextUtils.isEmpty(path) || !covers(CoreUtils.ensureTrailingSeparator(path))) {
            return null;
        }
        String relative = CoreUtils.ensureTrailingSeparator(path).substring(volumePath.length());
        // For volume "/storage/card/", "/storage/card/DCIM/a.jpg" gives relative "DCIM/a.jpg" and
        // id volumeId + ":DCIM/a.jpg"; the root itself gives volumeId + ":" with nothing after it.
        String docId = tree.volumeId + ':' + CoreUtils.trimTrailingSeparator(relative);
        return DocumentsContract.buildDocumentUriUsingTree(tree.uri, docId);
    }

    public String getDocumentUri(String path) {
        Uri uri = toDocumentUri(path);
        return uri == null ? null : uri.toString();
    }

    public String getDisplayName(ContentResolver resolver, Uri uri) {
        return PendingFileTransfer.queryDisplayName(resolver, uri);
    }

    public Uri createDirectory(String parent, String name) {
        try {
            return createDocumentUri(parent, DocumentsContract.Document.MIME_TYPE_DIR, name);
        } catch (Exception e) {
            return null;
        }
    }

    public Uri createDocumentUri(String dir, String mime, String name) throws FileNotFoundException {
        Uri parent = toDocumentUri(dir);
        // Null when dir lies outside the volume; the provider may still throw
        // FileNotFoundException.
        return parent == null ? null
                : DocumentsContract.createDocument(context.getContentResolver(), parent, mime, name);
    }

    public Uri renameDirectory(String source, String newName) throws FileNotFoundException {
        Uri uri = toDocumentUri(source);
        return uri == null ? null
                : DocumentsContract.renameDocument(context.getContentResolver(), uri, newName);
    }

    /**
     * Moves srcPath into the folder dirDocUri when it lies elsewhere, then renames it. Moving
     * between folders needs Android 7; before that only a rename in place succeeds.
     */
    public RenameResult renameDocument(String srcPath, String newName, String dirDocUri)
            throws FileNotFoundException {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = toDocumentUri(srcPath);
        // The parent path, taken from the file path, is needed as the source folder of a move.
        Uri parent = toDocumentUri(new File(srcPath).getParent());
        if (uri == null || parent == null) {
            return null;
        }
        // A move happens only when a target folder is given and its URI string differs from the
        // current parent's.
        if (!TextUtils.isEmpty(dirDocUri) && !dirDocUri.equals(parent.toString())) {
            // DocumentsContract.moveDocument exists from Android 7 (API 24), so older systems
            // return null here without renaming.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return null;
            }
            uri = DocumentsContract.moveDocument(resolver, uri, parent, Uri.parse(dirDocUri));
        }
        // Renaming is skipped when the name is unchanged, so a pure move makes one provider call.
        if (uri != null && !newName.equals(new File(srcPath).getName())) {
            uri = DocumentsContract.renameDocument(resolver, uri, newName);
        }
        // The display name is read back from the provider rather than taken from newName.
        return uri == null ? null : new RenameResult(getDisplayName(resolver, uri), uri.toString());
    }

    /**
     * Creates name in the folder dirDocUri and copies src into it; a failed copy deletes the new
     * document again.
     */
    public RenameResult copyDocument(File src, String mimeType, String dirDocUri, String name,
                                     CancelChecker checker, ProgressCallback callback)
            throws FileNotFoundException {
        ContentResolver resolver = context.getContentResolver();
        // dirDocUri is a document URI, not a path, so covers is not consulted here.
        Uri uri = DocumentsContract.createDocument(resolver, Uri.parse(dirDocUri), mimeType, name);
        if (uri == null) {
            return null;
        }
        boolean copied = false;
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(src);
            output = resolver.openOutputStream(uri);
            // A null output stream counts as a failed copy; src.length() is the total passed for
            // progress.
            copied = output != null
                    && PendingFileTransfer.copyStream(input, output, src.length(), checker, callback);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed before any delete, so the document is not held open while it
            // is removed.
            CoreUtils.closeQuietly(input);
            CoreUtils.closeQuietly(output);
        }
        if (!copied) {
            // The delete result is not checked; the caller sees null either way.
            deleteDocument(uri);
            return null;
        }
        return new RenameResult(getDisplayName(resolver, uri), uri.toString());
    }

    public boolean deleteDocument(Uri uri) {
        // Any exception from CoreUtils.deleteDocument becomes false.
        try {
            CoreUtils.deleteDocument(context, uri);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes the file or folder, a folder with its contents.
     */
    public boolean delete(String path) {
        Uri uri = toDocumentUri(path);
        return uri != null && deleteDocument(uri);
    }

    /**
     * files holds full paths below base; returns how many were deleted.
     */
    public int deleteFiles(List files, String base) {
        int count = 0;
        for (Object obj : files) {
            // Each element must be a String, or a ClassCastException is thrown; paths that fail
            // are simply not counted.
            if (delete((String) obj)) {
                ++count;
            }
        }
        return count;
    }
}
