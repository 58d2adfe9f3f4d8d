/*
 * Base of all media objects. On construction it binds itself to its ImageSource path and keeps the
 * data version it was given. Capability queries default to none and every command throws
 * UnsupportedOperationException, so a subclass overrides only what it supports. nextVersionNumber
 * hands out an increasing serial shared by the whole process.
 */
package daydream.core.data;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileNotFoundException;

import daydream.core.task.CancelChecker;

/**
 * Root of every media object: one item or one set, named by its ImageSource path. It carries a
 * data version, which moves whenever its content changes, and the commands a CommandRunner runs
 * on it. A command the object does not support throws UnsupportedOperationException.
 */
public abstract class DataSource {
    /**
     * Shared by all instances and changed only inside the synchronized nextVersionNumber.
     */
    private static long versionSerial = 0;

    protected long dataVersion;
    protected ImageSource path;

    public DataSource(ImageSource path, long version) {
        // Binds this object to its path before anything else, so lookups by path return it from
        // then on; a null path throws before any field is set.
        path.setObject(this);
        this.path = path;
        this.dataVersion = version;
    }

    public static synchronized long nextVersionNumber() {
        // Pre-increment: the first call returns 1, so 0 never comes from here.
        return ++versionSerial;
    }

    public ImageSource getSource() {
        return path;
    }

    public long getVersion() {
        return dataVersion;
    }

    /**
     * The key a LoadRequest looks this object up by: its path.
     */
    public Object getLoadKey() {
        return path;
    }

    public int getSupportedOperations() {
        return 0;
    }

    public boolean hasCapability(int capability) {
        return false;
    }

    public int getMediaType() {
        return 1;
    }

    public Uri getContentUri() {
        throw new UnsupportedOperationException(getClass().getName());
    }

    public String getFilePath() {
        throw new UnsupportedOperationException(getClass().getName());
    }

    public MediaDetails getDetails() {
        // Each call returns a new, empty details object.
        return new MediaDetails();
    }

    public boolean move(ContentValues values, Bundle args, CancelChecker checker, ProgressCallback progress) throws FileNotFoundException {
        throw new UnsupportedOperationException(getClass().getName());
    }

    public void rotate(int degrees) {
        throw new UnsupportedOperationException(getClass().getName());
    }

    public void delete() {
        throw new UnsupportedOperationException(getClass().getName());
    }

    public Object runAuxCommand(int command, ContentValues values, CancelChecker checker, ProgressCallback progress) {
        throw new UnsupportedOperationException(getClass().getName());
    }
}
