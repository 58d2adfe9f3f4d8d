/*
 * Mutable holder passed to DiskStore.get, so one buffer can serve many reads.
 */
package daydream.core.util;

/**
 * A DiskStore lookup: key in; buffer (replaced when too small) and length out.
 */
public class DiskEntry {

    public long key;
    public byte[] buffer;
    public int length;
}
