/*
 * A synchronized stack of reusable buffers: acquire pops one or makes a new one, and release
 * pushes one back.
 */
package daydream.core.data;

import java.util.ArrayList;

/**
 * Keeps a few CacheBuffers of one size for reuse; releaseAll drops the kept ones.
 */
public class BufferPool {
    private final int capacity;
    private final int bufferSize;
    private final ArrayList<CacheBuffer> buffers;

    BufferPool(int capacity, int bufferSize) {
        this.capacity = capacity;
        this.bufferSize = bufferSize;
        this.buffers = new ArrayList<>(capacity);
    }

    public synchronized CacheBuffer acquire() {
        int n = buffers.size();
        // Takes from the end so that no elements shift.
        return n > 0 ? buffers.remove(n - 1) : new CacheBuffer(bufferSize);
    }

    public synchronized void release(CacheBuffer buffer) {
        // A buffer of another size, or one beyond capacity, is not kept. A kept buffer has offset
        // and length reset, so the next user starts with it empty.
        if (buffer.buffer.length == bufferSize && buffers.size() < capacity) {
            buffer.offset = 0;
            buffer.length = 0;
            buffers.add(buffer);
        }
    }

    public synchronized void releaseAll() {
        buffers.clear();
    }
}
