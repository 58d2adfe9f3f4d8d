/*
 * Stores encoded bitmap bytes in a DiskStore under the CRC64 of a digest of source, stamp and size
 * type. Each record holds the full digest followed by the data. get() can therefore reject a
 * record whose CRC matches but whose digest differs, and then points the caller's buffer past the
 * digest. Every store access is synchronized on the store, and an IOException ends as a miss or a
 * no-op instead of propagating.
 */
package daydream.core.data;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;

import daydream.core.common.AppInitializer;
import daydream.core.common.DiskStoreFactory;
import daydream.core.util.DiskEntry;

/**
 * 基于磁盘的键值对缓存，以键/值对的形式保存位图数据。
 */
public class DiskCache {
    @SuppressWarnings("unused")
    private static final String TAG = "d2ch";
    private static final String CACHE_NAME = "d2cache";
    private static final int MAX_ENTRIES = 5000;
    private static final int MAX_BYTES = 200 * 1024 * 1024; // 200MB
    private static final int VERSION = 7; // 缓存版本号
    private daydream.core.util.DiskStore store;

    public DiskCache(Context context) {
        store = DiskStoreFactory.create(context, CACHE_NAME, MAX_ENTRIES, MAX_BYTES, VERSION);
    }

    /** 返回 outBuf 是否以 keyBuf 开头 */
    private static boolean startsWith(byte[] keyBuf, byte[] outBuf) {
        int keyLen = keyBuf.length;
        if (outBuf.length < keyLen) return false;
        for (int i = 0; i < keyLen; i++) {
            if (keyBuf[i] != outBuf[i]) return false;
        }
        return true;
    }

    /**
     * The key digests "path+stamp+type", so a new stamp or size type never hits an older entry.
     */
    private static byte[] makeKey(ImageSource source, long stamp, int sizeType) {
        return AppInitializer.digest(source.toString() + "+" + stamp + "+" + sizeType);
    }

    public void remove(ImageSource source, long stamp, int type) {
        byte[] key = makeKey(source, stamp, type);
        long crc = daydream.core.util.CoreUtils.crc64(key);
        synchronized (store) {
            try {
                store.remove(crc);
            } catch (IOException ex) {
            }
        }
    }

    public void put(ImageSource source, long stamp, int type, byte[] data) {
        byte[] key = makeKey(source, stamp, type);
        long crc = daydream.core.util.CoreUtils.crc64(key);
        // Record layout is key bytes then data, which get() relies on to check and skip the key; a
        // k-byte key and 1000 data bytes give a record of k+1000 bytes whose data starts at k.
        ByteBuffer buffer = ByteBuffer.allocate(key.length + data.length);
        buffer.put(key);
        buffer.put(data);
        synchronized (store) {
            try {
                store.put(crc, buffer.array());
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public boolean copyEntry(ImageSource src, long srcStamp, int sizeType, ImageSource dst) {
        byte[] srcKey = makeKey(src, srcStamp, sizeType);
        long srcCrc = daydream.core.util.CoreUtils.crc64(srcKey);
        byte[] dstKey = makeKey(dst, srcStamp, sizeType);
        long dstCrc = daydream.core.util.CoreUtils.crc64(dstKey);
        try {
            synchronized (store) {
                // The record moves to the destination's CRC with the destination key, so stamp and
                // size type carry over and only the source changes.
                if (store.copyEntry(srcCrc, dstCrc, dstKey)) {
                    return true;
                }
            }
        } catch (IOException ex) {
        }

        return false;
    }

    /**
     * 从磁盘缓存查询项目
     */
    public boolean get(ImageSource source, long fingerPrint, int type, CacheBuffer outBuffer) {
        boolean result = false;
        byte[] key = makeKey(source, fingerPrint, type);
        long crc = daydream.core.util.CoreUtils.crc64(key);

        try {
            DiskEntry entry = new DiskEntry();
            entry.key = crc;
            // entry.buffer is written back into outBuffer below, so whatever array the store
            // leaves in the entry becomes the caller's buffer.
            entry.buffer = outBuffer.buffer;
            synchronized (store) {
                if (!store.get(entry))
                    return false;
            }
            // 确认缓存条目的键与请求一致
            if (startsWith(key, entry.buffer)) {
                outBuffer.buffer = entry.buffer;
                // With a k-byte key and an entry of n bytes, the data is the n-k bytes starting at
                // offset k.
                outBuffer.offset = key.length;
                outBuffer.length = entry.length - outBuffer.offset;
                result = true; // 磁盘缓存命中
            }
        } catch (IOException ex) {
        }
        return result;
    }
}
