/*
 * Only the group id is fixed at construction; the list state may be set later and stays null until
 * then.
 */
package daydream.core.data;

/**
 * Construction options of MediaStoreAllSource: the group id and the list state to start from.
 */
public class SourceOptions {
    public final int groupId;
    public ListState state;

    public SourceOptions(int groupId) {
        this.groupId = groupId;
    }
}
