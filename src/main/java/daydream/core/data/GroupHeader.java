/*
 * Keeps a group's key, item count and header position for a Sorter, while the subclass builds the
 * label lazily.
 */
package daydream.core.data;

/**
 * One group of a Sorter: its label, the number of items in it and the position of its header row
 * in the grid. The label is made from the key when first asked for, so a subclass may read its
 * own fields in updateLabel.
 */
public abstract class GroupHeader {
    protected String label;
    private final Object key;
    private int count;
    private int startPosition;

    public GroupHeader(Object key) {
        this.key = key;
    }

    protected abstract void updateLabel(Object key);

    public void addPosition(int position) {
        // Each call adds one item to the group.
        count++;
    }

    public int getCount() {
        return count;
    }

    public int getStartPosition() {
        return startPosition;
    }

    void setStartPosition(int position) {
        startPosition = position;
    }

    public String getLabel() {
        // Only null triggers a rebuild, so an empty label, once set, is kept.
        if (label == null) {
            updateLabel(key);
        }
        return label;
    }
}
