/*
 * Represents a media file backed by a MediaStore-style row, and moves, renames, copies and deletes
 * that file while keeping the row in step. move is the central path. It resolves a destination
 * folder from the request Bundle and refreshes the cached write-protection and SD-card flags. It
 * then hands the disk work to PendingFileTransfer, saves or inserts the row through the subclass
 * hooks, and repoints this object and its ImageSource. The request Bundle carries state shared
 * across calls: move flags, destination folder info, a per-bucket destination cache and a set of
 * resolved directories.
 */
package daydream.core.data;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import daydream.core.cache.AppServices;
import daydream.core.common.AccessResult;
import daydream.core.common.AppInitializer;
import daydream.core.task.CancelChecker;
import daydream.core.task.TaskExecutor;
import daydream.core.util.AppConfig;
import daydream.core.util.CoreUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Base for file-backed media records. Subclasses supply cursor loading and the record save and
 * insert that move relies on.
 */
public abstract class MediaItem extends CacheItem {
    /**
     * Bundle keys for move and directory requests; the two protected ones hold caches that this
     * class writes back into the caller's Bundle.
     */
    protected static final String KEY_DST_BID_MAP = "bndl.int.dst.bid.map";
    public static final String KEY_FILE_RENAME_DIR = "bndl.file.rename.dir";
    public static final String KEY_MOVE_FLAGS = "bndl.move.flags";
    public static final String KEY_SRC_DIR = "bndl.src.dir";
    public static final String KEY_SRC_D2PATH = "bndl.src.d2path";
    public static final String KEY_ALBUM_NAME = "bndl.album.name";
    public static final String KEY_MEDIA_NAME = "bndl.media.name";
    protected static final String KEY_AUX_INFO = "bndl.aux.info";
    protected static final String KEY_CREATED_DIRS = "bndl.created.dirs";
    /**
     * Move option bits read from KEY_MOVE_FLAGS; each is a distinct power of two, so callers OR
     * them together and hasMoveFlag or CoreUtils.hasFlags tests them.
     */
    public static final int MOVE_FLAG_BIT0 = 1;
    public static final int MOVE_FLAG_FORCE_SAVE = 2;
    public static final int MOVE_FLAG_SKIP_RECORD = 4;
    public static final int MOVE_FLAG_DELETE_ON_FAIL = 8;
    public static final int MOVE_FLAG_NO_TRANSFER = 16;
    public static final int MOVE_FLAG_OVERWRITE = 32;
    public static final int MOVE_FLAG_RENAME = 64;
    public static final int MOVE_FLAG_BIT8 = 256;
    // Column indices into PROJECTION
    static final int INDEX_ID = 0;
    static final int INDEX_DISPLAY_NAME = 1;
    static final int INDEX_MIME_TYPE = 2;
    static final int INDEX_LATITUDE = 3;
    static final int INDEX_LONGITUDE = 4;
    static final int INDEX_DATE_TAKEN = 5;
    static final int INDEX_DATE_ADDED = 6;
    static final int INDEX_DATE_MODIFIED = 7;
    static final int INDEX_DATA = 8;
    static final int INDEX_ORIENTATION = 9;
    static final int INDEX_DURATION = 10;
    static final int INDEX_BUCKET_ID = 11;
    static final int INDEX_SIZE = 12;
    static final int INDEX_RESOLUTION = 13;
    static final int INDEX_MEDIA_TYPE = 14;
    static final int INDEX_WIDTH = 15;
    /**
     * INDEX_WIDTH and INDEX_HEIGHT point at the two trailing "0" entries of PROJECTION, which
     * initProjection replaces with real column names on Jelly Bean and later.
     */
    static final int INDEX_HEIGHT = 16;
    static final int INDEX_EXTRA_FIRST = 17;
    static final int INDEX_EXTRA_SECOND = 18;
    protected static final int BUFFER_SIZE = 4096;
    public static final String KEY_DEST_DINFO = "bndl.dest.dinfo";
    /**
     * Mutable on purpose: the static initializer rewrites slots 15 and 16 once at class load, so
     * every reader after that sees the final column list.
     */
    static final String[] PROJECTION = {"_id", "_display_name", "mime_type", "latitude", "longitude", "datetaken", "date_added", "date_modified", "_data", "orientation", "duration", "bucket_id", "_size", "resolution", "media_type", "0", "0"};

    public long dateTaken;
    public String mimeType;
    public long mediaId;
    public String displayName = null;
    public String filePath = null;
    public int bucketId;
    public long fileSize = 0;
    public int width = 0;
    public int height = 0;
    public double latitude = 0.0d;
    public double longitude = 0.0d;
    /**
     * Held in seconds, since getDetails multiplies it by 1000 before formatting.
     */
    public long dateModified = 0;
    public long dateAdded = 0;
    protected int cachedState = -1;
    /**
     * Null until refreshCache first runs; code that unboxes it calls refreshCache just before.
     */
    public Boolean writeProtected = null;
    public boolean onSdCard = false;
    public int cacheVersion = 0;
    /**
     * Seconds, taken from a file's last-modified milliseconds divided by 1000.
     */
    public long timestamp = 0;
    protected String tag = null;

    /**
     * isSdCard seeds onSdCard until refreshCache recomputes it.
     */
    public MediaItem(ImageSource path, boolean isSdCard, int cacheVersion, long dataVersion) {
        super(path, dataVersion);
        this.onSdCard = isSdCard;
        this.cacheVersion = cacheVersion;
    }

    /**
     * Returns null when either argument is null, and returns a scheme-less URI unchanged. A file
     * URI gives its path directly, and any other URI is queried for its _data column. The path is
     * then matched against the files table. An image row yields the images external content URI
     * with its id appended, and a video row yields the video one. For example, a row with id 42 of
     * image type gives the images URI ending in 42. Every miss, non-media type or exception
     * returns the input URI.
     */
    public static Uri toMediaStoreUri(Context context, Uri sourceUri) {
        if (sourceUri == null || context == null) {
            return null;
        }
        String scheme = sourceUri.getScheme();
        if (scheme == null) {
            return sourceUri;
        }
        String filePath = null;
        ContentResolver resolver = context.getContentResolver();
        if ("file".equalsIgnoreCase(scheme)) {
            filePath = sourceUri.getPath();
        } else {
            Cursor cursor = null;
            try {
                cursor = resolver.query(sourceUri, new String[]{"_data"}, null, null, null);
                if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
                    return sourceUri;
                }
                filePath = cursor.getString(0);
                if (TextUtils.isEmpty(filePath)) {
                    return sourceUri;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CoreUtils.closeCursorQuietly(cursor);
            }
        }
        Cursor cursor2 = null;
        try {
            cursor2 = resolver.query(MediaUris.getContentUri(), new String[]{"_id", "media_type"}, "_data=?", new String[]{filePath}, null);
            if (cursor2 != null && cursor2.getCount() > 0 && cursor2.moveToFirst()) {
                String id = cursor2.getString(0);
                int type = cursor2.getInt(1);
                if (type != MediaStore.Files.FileColumns.MEDIA_TYPE_NONE && !TextUtils.isEmpty(id)) {
                    return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE == type ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(id).build() : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO == type ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(id).build() : sourceUri;
                }
                return sourceUri;
            }
            return sourceUri;
        } catch (Exception e2) {
            return sourceUri;
        } finally {
            CoreUtils.closeCursorQuietly(cursor2);
        }
    }

    /**
     * Copies the whole file through FileChannel.transferTo into an "rw" RandomAccessFile. Returns
     * true on completion and false on any Exception.
     */
    protected static boolean copyFileChannels(File inFile, File outFile) {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        boolean done = true;
        try {
            RandomAccessFile rafIn = new RandomAccessFile(inFile, "r");
            inputChannel = rafIn.getChannel();
            RandomAccessFile rafOut = new RandomAccessFile(outFile, "rw");
            outputChannel = rafOut.getChannel();
            long size = inputChannel.size();
            long pos = 0;
            // transferTo may move fewer bytes than asked, so the loop advances pos by each return
            // until it reaches size. For an empty source, size is 0 and the loop is skipped.
            while (pos < size) {
                pos += inputChannel.transferTo(pos, size - pos, outputChannel);
            }
            if (inputChannel != null) {
                try {
                    inputChannel.close();
                } catch (Exception e) {
                }
            }
            if (outputChannel != null) {
                try {
                    outputChannel.close();
                } catch (Exception e2) {
                }
            }
            return done;
        } catch (Exception e3) {
            if (inputChannel != null) {
                try {
                    inputChannel.close();
                } catch (Exception e4) {
                }
            }
            if (outputChannel != null) {
                try {
                    outputChannel.close();
                    return false;
                } catch (Exception e5) {
                    return false;
                }
            }
            return false;
        } catch (Throwable th) {
            if (inputChannel != null) {
                try {
                    inputChannel.close();
                } catch (Exception e6) {
                }
            }
            if (outputChannel != null) {
                try {
                    outputChannel.close();
                } catch (Exception e7) {
                }
            }
            throw th;
        }
    }

    /**
     * Returns the URI's last path segment as the display name. When the URI is null, or its last
     * segment is empty, the file at apath is deleted. In the empty-segment case the row at saveUri
     * is also deleted when a resolver is given. Both of these cases return null.
     */
    protected String extractFileName(ContentResolver resolver, Uri saveUri, String apath) {
        if (saveUri == null) {
            deleteFile(apath);
            return null;
        }
        String dispName = saveUri.getLastPathSegment();
        if (dispName == null || dispName.length() < 1) {
            if (resolver != null) {
                resolver.delete(saveUri, null, null);
            }
            deleteFile(apath);
            return null;
        }
        return dispName;
    }

    protected String getFileExtension(File oldFile) {
        String oldFileName = oldFile.getName();
        // Uses the first dot, so "clip.tar.gz" yields "tar.gz", a name with no dot yields "", and
        // ".nomedia" yields "nomedia".
        int firstDot = oldFileName.indexOf(".");
        return firstDot < 0 ? "" : oldFileName.substring(firstDot + 1);
    }

    /**
     * Returns the destination's absolute path, or null when the source is absent or both the
     * rename and the copy fail. An existing outputPath is not overwritten, because
     * createUniqueFile is asked to pick a free random name beside it.
     */
    protected String moveFile(String srcPath, String outputPath) {
        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            return null;
        }
        File destFile = createUniqueFile(outputPath, true);
        if (destFile == null) {
            return null;
        }
        boolean succeeded = srcFile.renameTo(destFile);
        if (!succeeded) {
            succeeded = copyFileChannels(srcFile, destFile);
        }
        if (succeeded) {
            return destFile.getAbsolutePath();
        }
        return null;
    }

    protected void refreshCache(Context context) {
        // Flags are recomputed when writeProtected has never been set, or when
        // StorageDirManager.isValidVersion accepts the stored cacheVersion. Afterwards
        // cacheVersion is reset to the manager's current version.
        if (this.writeProtected == null || StorageDirManager.isValidVersion(this.cacheVersion)) {
            // A null context falls back to the session's app context, so the session must exist on
            // that path.
            if (context == null) {
                context = getSession().getAppContext();
            }
            AccessResult result = new AccessResult(false);
            // writeProtected holds isWriteProtected's result, and onSdCard the flag it reports.
            this.writeProtected = Boolean.valueOf(StorageDirManager.getInstance(context).isWriteProtected(this.filePath, result));
            this.onSdCard = result.value;
            this.cacheVersion = StorageDirManager.getVersion();
        }
    }

    public void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File targetFile = new File(path);
        if (targetFile.exists()) {
            targetFile.delete();
        }
    }

    @Override // daydream.core.data.CacheItem
    public void fillLocation(double[] latLong) {
        latLong[0] = this.latitude;
        latLong[1] = this.longitude;
    }

    @Override // daydream.core.data.CacheItem
    public boolean move(ContentValues values, Bundle data, CancelChecker cc, ProgressCallback progress) throws FileNotFoundException {
        // Cancellation is polled here and again after refreshCache, before any file is touched;
        // once the transfer starts, only cc passed to moveSourceToTarget can stop it.
        if (cc.isCancelled()) {
            return false;
        }
        int options = data.getInt(KEY_MOVE_FLAGS, 0);
        FotoDirInfo destInfo = resolveDestInfo(data, options);
        if (destInfo == null || !destInfo.isValid()) {
            return false;
        }
        boolean renameFlag = false;
        int destBucketId = destInfo.getBucketId();
        // Same bucket means the file stays in its folder. Without MOVE_FLAG_RENAME there is nothing
        // to do and success is reported. With it the move becomes a rename and needs a name under
        // KEY_MEDIA_NAME.
        if (destBucketId == this.bucketId) {
            if (!CoreUtils.hasFlags(options, MOVE_FLAG_RENAME)) {
                return true;
            }
            renameFlag = true;
        }
        String dispName = null;
        if (renameFlag && TextUtils.isEmpty(dispName = data.getString(KEY_MEDIA_NAME))) {
            return false;
        }
        boolean overwrite = CoreUtils.hasFlags(options, MOVE_FLAG_OVERWRITE);
        // MOVE_FLAG_NO_TRANSFER starts the result false. prepare receives the result, and its value
        // afterwards decides whether rename or transfer touches the file at all. When it is false,
        // only the record is saved.
        AccessResult result = new AccessResult(CoreUtils.hasFlags(options, MOVE_FLAG_NO_TRANSFER) ? false : true);
        AppServices services = getSession();
        if (services == null) {
            return false;
        }
        refreshCache(null);
        if (cc.isCancelled()) {
            return false;
        }
        PendingFileTransfer pft = new PendingFileTransfer(this.filePath, this.mimeType, destInfo.getPath());
        if (!pft.prepareTarget(services.getAppContext(), this.onSdCard, dispName, result, overwrite)) {
            // MOVE_FLAG_DELETE_ON_FAIL drops this item only when preparation failed with the
            // source missing.
            if (CoreUtils.hasFlags(options, MOVE_FLAG_DELETE_ON_FAIL) && pft.isSourceMissing()) {
                delete();
            }
            return false;
        }
        // Without overwrite, the transfer generates a unique target name, and a new row id is
        // adopted from the saved record. With overwrite, the target name is kept and mediaId is
        // left alone.
        boolean genUniqueName = !overwrite;
        if (result.value) {
            if (renameFlag) {
                if (!pft.commitRename(progress)) {
                    return false;
                }
            } else if (!pft.moveSourceToTarget(genUniqueName, cc, progress)) {
                return false;
            }
        }
        // The moved file must be at least as large as the recorded fileSize, or the move fails
        // here, before any row is written.
        String fullPathNew = pft.getPathIfSizeAtLeast(this.fileSize);
        if (fullPathNew == null) {
            return false;
        }
        String dispNameNew = pft.getTargetName();
        ImageSource match = saveOrInsert(services, values, fullPathNew, dispNameNew, data);
        if (match == null) {
            // The copied target is removed only if this call actually transferred it under a fresh
            // name. NEVER_CANCELLED keeps that cleanup from being cut short by the caller's
            // checker.
            if (result.value && genUniqueName) {
                pft.deleteTarget(TaskExecutor.NEVER_CANCELLED, progress);
            }
            return false;
        }
        long mediaIdOld = this.mediaId;
        if (genUniqueName) {
            this.mediaId = Long.valueOf(match.getId());
        }
        // Milliseconds to seconds: a last-modified value of 12,345,678 ms stores 12,345.
        this.timestamp = pft.getTargetLastModified() / 1000;
        boolean forceSave = CoreUtils.hasFlags(options, MOVE_FLAG_FORCE_SAVE);
        // writeProtected is non-null here because refreshCache ran above. The old row and source
        // file are removed only when a unique-name copy was made, writeProtected is false, and
        // either MOVE_FLAG_FORCE_SAVE is set or the saved row has a different id.
        if (genUniqueName && !this.writeProtected && (forceSave || this.mediaId != mediaIdOld)) {
            deleteById(String.valueOf(mediaIdOld), false);
            pft.deleteSource();
        }
        // With MOVE_FLAG_FORCE_SAVE or overwrite the method returns before filePath, displayName
        // and bucketId change, so this object keeps describing the source.
        if (forceSave || !genUniqueName) {
            return true;
        }
        this.filePath = fullPathNew;
        this.displayName = dispNameNew;
        this.bucketId = destBucketId;
        this.dataVersion = nextVersionNumber();
        // The new path may sit on a different volume, so the flags are rebuilt for it by the
        // refreshCache call that follows.
        this.cacheVersion = Integer.MIN_VALUE;
        refreshCache(services.getAppContext());
        if (this.path != null) {
            // When the saved row has a new id, the matching ImageSource is bound to this object
            // and the old path is released, so callers holding this item follow the new row.
            if (mediaIdOld != this.mediaId && match != null) {
                match.setObject(this);
                this.path.release();
                this.path = match;
            }
            // After a rename the item's new position in the source album is posted as text.
            // Integer.MAX_VALUE and Integer.MIN_VALUE are passed as the first two arguments, and
            // nothing is posted when findDestIndex returns -1.
            if (renameFlag && progress != null) {
                Context context = services.getAppContext();
                int destIndex = findDestIndex(this.path, dispNameNew, context, data);
                if (-1 != destIndex) {
                    progress.postText(Integer.MAX_VALUE, Integer.MIN_VALUE, 0, String.valueOf(destIndex));
                }
            }
        }
        return true;
    }

    /**
     * Subclass hooks used by saveOrInsert. saveRecord is tried first, and insertRecord runs only
     * when it yields no row reference.
     */
    protected abstract ContentValues buildContentValues(boolean update, ContentValues cv, String fullPath, String dispName, Bundle param, boolean replace);

    protected abstract ImageSource insertRecord(long id, ContentValues cv, String fullPath, String dispName, Bundle param, boolean replace);

    protected abstract ImageSource saveRecord(ContentValues cv, String fullPath, String dispName, Bundle param);

    protected ImageSource saveOrInsert(AppServices services, ContentValues cv, String fullPath, String dispName, Bundle param) {
        // MOVE_FLAG_SKIP_RECORD skips both calls, so null comes back and move returns false.
        boolean skipRecord = hasMoveFlag(param, MOVE_FLAG_SKIP_RECORD);
        ImageSource rowReference = null;
        if (!skipRecord) {
            try {
                rowReference = saveRecord(cv, fullPath, dispName, param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The insert fallback runs when saveRecord returned null or threw. It is called with id 0
        // and replace false.
        if (rowReference == null && !skipRecord) {
            try {
                rowReference = insertRecord(0L, cv, fullPath, dispName, param, false);
            } catch (Exception e) {
                e.printStackTrace();
                rowReference = null;
            }
        }
        return rowReference;
    }

    @Override // daydream.core.data.CacheItem
    public Object runAuxCommand(int type, ContentValues forSave, CancelChecker cc, ProgressCallback progress) {
        return null;
    }

    protected boolean hasMoveFlag(Bundle data, int code) {
        // True only when every bit of code is set. With flags 34 (OVERWRITE | FORCE_SAVE), code 32
        // gives true and code 96 gives false. A null Bundle gives false.
        return data != null && code == (data.getInt(KEY_MOVE_FLAGS) & code);
    }

    /**
     * Writes a single-entry KEY_DEST_DINFO array naming fullPath, so a later resolveDestInfo takes
     * the one-element shortcut. When the Bundle had no such array, a new one-slot array is made;
     * otherwise slot 0 of the existing array is overwritten.
     */
    protected boolean createDirs(Bundle data, CancelChecker cc, Context context, String fullPath) {
        if (TextUtils.isEmpty(fullPath)) {
            return false;
        }
        FotoDirInfo[] list = (FotoDirInfo[]) data.getParcelableArray(KEY_DEST_DINFO);
        if (list == null) {
            list = new FotoDirInfo[1];
        }
        Bundle createdDirs = data.getBundle(KEY_CREATED_DIRS);
        boolean updateCreated = false;
        if (createdDirs == null) {
            createdDirs = new Bundle();
            updateCreated = true;
        }
        // A path already listed in KEY_CREATED_DIRS is used without resolving. A new one is
        // resolved against the refreshed onSdCard flag, which is what hasCapability(3) returns,
        // and recorded.
        if (!createdDirs.containsKey(fullPath)) {
            StorageDirManager manager = StorageDirManager.getInstance(context);
            if (manager != null) {
                fullPath = manager.resolvePath(fullPath, hasCapability(3));
                if (TextUtils.isEmpty(fullPath)) {
                    return false;
                }
                // The key recorded is the resolved path. A later call skips resolving only when it
                // passes that resolved form.
                createdDirs.putBoolean(fullPath, true);
            } else {
                fullPath = null;
            }
        }
        // Only a newly made tracking Bundle needs storing. An existing one is the same object that
        // the caller's Bundle already holds, so the putBoolean above reaches it.
        if (updateCreated) {
            data.putBundle(KEY_CREATED_DIRS, createdDirs);
        }
        list[0] = new FotoDirInfo(fullPath);
        data.putParcelableArray(KEY_DEST_DINFO, list);
        return true;
    }

    /**
     * Deletes the row with this id from FotoDirData.BASE_URI. It returns true without checking how
     * many rows went. With anyCard set, bit 1 of getSupportedOperations is required: operations 6
     * gives false, and 7 proceeds.
     */
    protected boolean deleteById(String idStr, boolean anyCard) {
        if (TextUtils.isEmpty(idStr)) {
            return false;
        }
        if (anyCard && 0 == (getSupportedOperations() & 1)) {
            return false;
        }
        ContentResolver resolver = getSession().getContentResolver();
        resolver.delete(FotoDirData.BASE_URI, "_id=?", new String[]{idStr});
        return true;
    }

    /**
     * Width and height are taken only when both are positive, so a 0x480 report keeps the old
     * size. A non-null MIME type also sets isGif on the item viewed as an ImageItem. The file,
     * when given, refreshes fileSize and the seconds timestamp even when valid is false.
     */
    boolean updateMetadata(boolean valid, File file, int w, int h, String mimeType) {
        if (valid) {
            if (w > 0 && h > 0) {
                this.width = w;
                this.height = h;
            }
            if (mimeType != null) {
                this.mimeType = mimeType;
                ((ImageItem) this).isGif = "image/gif".equalsIgnoreCase(mimeType);
            }
        }
        if (file != null) {
            this.fileSize = file.length();
            this.timestamp = file.lastModified() / 1000;
        }
        return true;
    }

    /**
     * When the path is taken and renaming is allowed, names of the form m_<seed>_<random>.<ext>
     * are tried in the same folder until one is free. The seed is the current time in tenths of a
     * second, and both numbers are formatted in hex, so a negative random of -1 prints as
     * ffffffff. Otherwise the File for outputPath is returned as is, even if it exists.
     */
    protected File createUniqueFile(String outputPath, boolean allowRename) {
        File destFile = new File(outputPath);
        if (destFile.exists() && allowRename) {
            String parent = destFile.getParent();
            String extension = getFileExtension(destFile);
            Random rng = new Random();
            int seed = (int) (System.currentTimeMillis() / 100);
            do {
                outputPath = String.format(Locale.getDefault(), "%s%sm_%x_%x.%s", parent, File.separator, Integer.valueOf(seed), Integer.valueOf(rng.nextInt()), extension);
                destFile = new File(outputPath);
            } while (destFile.exists());
        }
        return destFile;
    }

    @Override // daydream.core.data.CacheItem
    public boolean hasCapability(int cap) {
        boolean flag;
        // Capability 1 means a non-empty path whose file exists, 3 reports onSdCard, 4 reports
        // writeProtected and 16 is always true. Any other value is answered by CacheItem.
        switch (cap) {
            case 1:
                boolean hasPath = !TextUtils.isEmpty(this.filePath);
                if (!hasPath) {
                    return hasPath;
                }
                return new File(this.filePath).exists();
            case 3:
                refreshCache(null);
                flag = this.onSdCard;
                break;
            case 4:
                // writeProtected is unboxed after refreshCache has set it.
                refreshCache(null);
                flag = this.writeProtected.booleanValue();
                break;
            case 16:
                flag = true;
                break;
            default:
                return super.hasCapability(cap);
        }
        return flag;
    }

    public boolean isAvailable(Context context) {
        refreshCache(context);
        if (!this.writeProtected.booleanValue()) {
            return false;
        }
        // Availability needs writeProtected and tree support for the onSdCard flag.
        if (!StorageDirManager.isTreeSupported(this.onSdCard)) {
            return false;
        }
        return true;
    }

    protected abstract boolean loadFromCursor(Cursor cursor);

    /**
     * Creates the parent folders and the target, then streams through a 4096-byte direct buffer.
     * Returns false for null arguments or a parent-less outFile. As a side effect, fileSize is set
     * to the source's size before copying.
     */
    protected boolean copyFile(File inFile, File outFile) {
        boolean done = false;
        if (inFile == null || outFile == null) {
            return false;
        }
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            File dir = outFile.getParentFile();
            if (dir == null) {
                return false;
            }
            dir.mkdirs();
            outFile.createNewFile();
            FileInputStream fis = new FileInputStream(inFile);
            inputChannel = fis.getChannel();
            FileOutputStream fos = new FileOutputStream(outFile);
            outputChannel = fos.getChannel();
            ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
            this.fileSize = inputChannel.size();
            while (inputChannel.read(buffer) != -1) {
                ((Buffer) buffer).flip();
                outputChannel.write(buffer);
                buffer.compact();
            }
            done = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputChannel != null) {
                    inputChannel.close();
                }
                if (outputChannel != null) {
                    outputChannel.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return done;
    }

    /**
     * Refuses an existing destination. It tries a rename first, and otherwise copies and deletes
     * the source only after the copy succeeded. Returns false when the source is missing or both
     * ways fail.
     */
    public boolean renameOrCopy(String oldPath, String newPath) {
        File destFile = new File(newPath);
        if (destFile.exists()) {
            return false;
        }
        File srcFile = new File(oldPath);
        if (srcFile.exists()) {
            boolean done = srcFile.renameTo(destFile);
            if (done) {
                return done;
            }
            boolean done2 = copyFile(srcFile, destFile);
            if (done2) {
                deleteFile(oldPath);
                return done2;
            }
            return done2;
        }
        return false;
    }

    protected void reloadFromCursor(Cursor cursor) {
        // dataVersion advances only when the subclass reports a successful load, so observers see
        // no change on a failed reload.
        if (loadFromCursor(cursor)) {
            this.dataVersion = nextVersionNumber();
        }
    }

    @Override // daydream.core.data.CacheItem
    public Uri getPreviewUri(int type) throws FileNotFoundException {
        Uri ret = null;
        if (1 == type) {
            AppServices services = getSession();
            if (services != null) {
                Context context = services.getAppContext();
                refreshCache(context);
                // A preview URI is built only for type 1 and only when writeProtected is false;
                // otherwise null is returned.
                if (!this.writeProtected.booleanValue()) {
                    // The preview target is resolved for the current path and SD-card flag with an
                    // image/jpeg MIME type; resolver is passed as null.
                    ret = PendingFileTransfer.resolveOutputUri(context, null, this.onSdCard, this.filePath, "image/jpeg");
                }
            }
        }
        return ret;
    }

    @Override // daydream.core.data.CacheItem
    public String getMimeType() {
        return this.mimeType;
    }

    @Override // daydream.core.data.DataSource
    public String getFilePath() {
        return this.filePath;
    }

    protected abstract AppServices getSession();

    /**
     * Runs once from the static initializer at the end of the class, before any instance can read
     * PROJECTION.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void initProjection() {
        if (AppConfig.AT_LEAST_JELLY_BEAN) {
            PROJECTION[INDEX_WIDTH] = "width";
            PROJECTION[INDEX_HEIGHT] = "height";
        }
    }

    @Override // daydream.core.data.CacheItem
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        details.addDetail(1, dateFormat.format(new Date(this.dateTaken)));
        // dateTaken is already milliseconds, while dateModified is seconds and is scaled: 1,000
        // becomes 1,000,000 ms.
        details.addDetail(14, dateFormat.format(new Date(this.dateModified * 1000)));
        details.addDetail(3, this.displayName);
        // Size, width and height are shown only when positive, location only when AppInitializer
        // accepts the pair, and tag only when non-empty. The file path is always added.
        if (this.fileSize > 0) {
            details.addDetail(5, Long.valueOf(this.fileSize));
        }
        if (this.width > 0) {
            details.addDetail(7, Integer.valueOf(this.width));
        }
        if (this.height > 0) {
            details.addDetail(8, Integer.valueOf(this.height));
        }
        if (AppInitializer.isValidLocation(this.latitude, this.longitude)) {
            details.addDetail(2, new double[]{this.latitude, this.longitude});
        }
        if (!TextUtils.isEmpty(this.tag)) {
            details.addDetail(13, this.tag);
        }
        details.addDetail(200, this.filePath);
        return details;
    }

    @Override // daydream.core.data.CacheItem
    public void delete() {
        // The file is removed only after deleteById passes its anyCard check. When a document tree
        // covers the path, deletion goes through it and returns. Otherwise a plain File delete is
        // used.
        if (deleteById(String.valueOf(this.mediaId), true)) {
            Context context = getSession().getAppContext();
            refreshCache(context);
            StorageDirManager manager = getSession().getStorageDirManager();
            if (manager.isTreeAvailable(this.onSdCard)) {
                DocumentTreeAccess access = manager.findTreeAccessFor(this.filePath);
                if (access != null) {
                    access.delete(this.filePath);
                    return;
                }
            }
            File file = new File(this.filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override // daydream.core.data.CacheItem
    public long getDateTaken() {
        return this.dateTaken;
    }

    @Override // daydream.core.data.CacheItem
    public long getBucketId() {
        return this.bucketId;
    }

    @Override // daydream.core.data.DataSource
    public Uri getContentUri() {
        // Built from BASE_URI with the media id appended, for example id 42 gives BASE_URI/42.
        return FotoDirData.BASE_URI.buildUpon().appendPath(String.valueOf(this.mediaId)).build();
    }

    @Override // daydream.core.data.CacheItem
    public String getDisplayName() {
        return this.displayName;
    }

    @Override // daydream.core.data.CacheItem
    public long getFileSize() {
        return this.fileSize;
    }

    /**
     * Looks up the source album named by KEY_SRC_D2PATH and asks it where dstName now sits.
     * Returns -1 when that key is empty or the album is not found.
     */
    private int findDestIndex(ImageSource sourceMedia, String dstName, Context context, Bundle data) {
        String d2Path = data.getString(KEY_SRC_D2PATH, null);
        if (!TextUtils.isEmpty(d2Path)) {
            Database db = Database.getInstance(context);
            AbstractMediaSource sourceDir = db.getMediaSource(d2Path);
            if (sourceDir != null) {
                return sourceDir.getPosition(sourceMedia, dstName, Integer.MIN_VALUE);
            }
            return -1;
        }
        return -1;
    }

    /**
     * A one-element KEY_DEST_DINFO array is used for every item directly. Otherwise the
     * destination is matched from the list by this item's file path. The match is cached in
     * KEY_DST_BID_MAP under the bucket id as a string, so a second item in bucket 7 hits the "7"
     * entry without matching again. Returns null when the Bundle is null, there is no list and no
     * map, the session is missing, or nothing matches.
     */
    private FotoDirInfo resolveDestInfo(Bundle data, int options) {
        FotoDirInfo destInfo = null;
        if (data == null) {
            return null;
        }
        FotoDirInfo[] list = (FotoDirInfo[]) data.getParcelableArray(KEY_DEST_DINFO);
        if (list != null && 1 == list.length) {
            return list[0];
        }
        Bundle bucketMap = data.getBundle(KEY_DST_BID_MAP);
        if (bucketMap != null) {
            FotoDirInfo cachedInfo = bucketMap.getParcelable(String.valueOf(this.bucketId));
            if (cachedInfo != null) {
                return cachedInfo;
            }
        } else {
            if (list == null) {
                return destInfo;
            }
            bucketMap = new Bundle();
        }
        AppServices services = getSession();
        if (services == null) {
            return destInfo;
        }
        FotoDirInfo matchedInfo = FotoDirInfo.findMatching(list, this.filePath);
        if (matchedInfo == null) {
            return destInfo;
        }
        bucketMap.putParcelable(String.valueOf(this.bucketId), matchedInfo);
        // The map is put back so a newly created map persists in the caller's Bundle for later
        // items.
        data.putBundle(KEY_DST_BID_MAP, bucketMap);
        return matchedInfo;
    }

    static {
        initProjection();
    }
}
