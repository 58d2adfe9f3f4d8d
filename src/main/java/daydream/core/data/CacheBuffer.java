/*
 * Holds a slice of bytes, such as a disk cache entry, inside a fixed-size array.
 */
package daydream.core.data;

/**
 * A reusable byte buffer: the data lies in buffer[offset, offset + length).
 */
public class CacheBuffer {
    public byte[] buffer;
    public int offset;
    public int length;

    public CacheBuffer(int capacity) {
        buffer = new byte[capacity];
    }
}
