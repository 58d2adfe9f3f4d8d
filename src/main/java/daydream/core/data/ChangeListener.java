package daydream.core.data;

/**
 * StorageDirManager holds listeners only weakly, so callers must keep their own reference.
 */
public interface ChangeListener {
    /**
     * Called after the storage volumes have been reloaded
     *
     * @param version the new version
     */
    void onVersionChanged(int version);
}
