/*
 * Each blob is kept in a file named by its key in hex, and the files are mirrored in an
 * insertion-ordered map of key to size, so the map's first entry is the oldest write. The
 * constructor rebuilds that map from the folder, oldest file first, or empties the folder when the
 * stored version differs. put appends and then evicts from the front, get and remove act only on
 * keys the map holds, and copyEntry is built on get and put. The map and totalBytes are not
 * synchronised.
 */
package daydream.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A key → blob store kept as one file per key in a folder. The least recently written entries
 * are dropped when the entry count or total size passes its limit.
 */
public class DiskStore {

    private static final String VERSION_FILE = "version";

    private final File dir;
    private final int maxEntries;
    private final long maxBytes;
    // key → size, oldest write first
    private final LinkedHashMap<Long, Long> entries = new LinkedHashMap<Long, Long>();
    /**
     * Sum of the sizes in entries; put, remove and eviction keep it equal to that sum.
     */
    private long totalBytes;

    public DiskStore(File dir, int maxEntries, long maxBytes, int version) {
        this.dir = dir;
        this.maxEntries = maxEntries;
        this.maxBytes = maxBytes;
        dir.mkdirs();
        File versionFile = new File(dir, VERSION_FILE);
        byte[] stored = new byte[(int) versionFile.length()];
        // A missing or unreadable version file leaves this false, which clears the folder below.
        boolean sameVersion = false;
        try {
            readFully(versionFile, stored, stored.length);
            sameVersion = String.valueOf(version).equals(new String(stored));
        } catch (IOException ignored) {
        }
        File[] files = dir.listFiles();
        if (files == null)
            files = new File[0];
        // Oldest modification first, so the map's insertion order follows write age and eviction
        // in put removes the oldest files first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.lastModified() < b.lastModified() ? -1 : a.lastModified() == b.lastModified() ? 0 : 1;
            }
        });
        for (File file : files) {
            if (file.getName().equals(VERSION_FILE))
                continue;
            // On a version change every data file is deleted, but the version file itself is kept
            // and rewritten below.
            if (!sameVersion) {
                file.delete();
                continue;
            }
            try {
                // Names are parsed back as hex keys; a file with any other name is deleted rather
                // than tracked.
                entries.put(Long.parseLong(file.getName(), 16), file.length());
                totalBytes += file.length();
            } catch (NumberFormatException e) {
                file.delete();
            }
        }
        if (!sameVersion) {
            try {
                writeFile(versionFile, String.valueOf(version).getBytes());
            } catch (IOException ignored) {
            }
        }
    }

    private File fileOf(long key) {
        return new File(dir, Long.toHexString(key));
    }

    public void put(long key, byte[] data) throws IOException {
        // Removing first moves a rewritten key to the end of the map and takes its old size out of
        // totalBytes. If writeFile then throws, the old entry is already gone.
        remove(key);
        writeFile(fileOf(key), data);
        entries.put(key, (long) data.length);
        totalBytes += data.length;
        Iterator<Map.Entry<Long, Long>> it = entries.entrySet().iterator();
        // Eviction walks from the oldest entry and stops at the new key, so the new entry survives
        // even when it alone passes maxBytes. Example: with maxEntries 3 and keys 1, 2, 3 stored,
        // put(4) drops 1 and stops because the size is back to 3.
        while ((entries.size() > maxEntries || totalBytes > maxBytes) && it.hasNext()) {
            Map.Entry<Long, Long> oldest = it.next();
            if (oldest.getKey() == key)
                break;
            fileOf(oldest.getKey()).delete();
            totalBytes -= oldest.getValue();
            it.remove();
        }
    }

    public void remove(long key) throws IOException {
        // A key that is not in the map does nothing.
        Long size = entries.remove(key);
        if (size != null) {
            totalBytes -= size;
            fileOf(key).delete();
        }
    }

    /**
     * Fills entry.buffer and entry.length for entry.key; false when there is no such entry.
     */
    public boolean get(DiskEntry entry) throws IOException {
        if (!entries.containsKey(entry.key))
            return false;
        File file = fileOf(entry.key);
        // The file length decides how many bytes are read. A buffer at least that long is reused,
        // so entry.buffer may be longer than entry.length.
        int length = (int) file.length();
        if (entry.buffer == null || entry.buffer.length < length)
            entry.buffer = new byte[length];
        readFully(file, entry.buffer, length);
        entry.length = length;
        return true;
    }

    /**
     * Copies the entry at srcKey to dstKey with its first bytes replaced by newKeyPrefix; false
     * when srcKey has no entry.
     */
    public boolean copyEntry(long srcKey, long dstKey, byte[] newKeyPrefix) throws IOException {
        DiskEntry entry = new DiskEntry();
        entry.key = srcKey;
        // A source shorter than the prefix is treated like a missing one. Example: a 100-byte
        // entry with a 4-byte prefix gives a 100-byte copy whose bytes 0 to 3 are the prefix,
        // stored under dstKey as its newest entry.
        if (!get(entry) || entry.length < newKeyPrefix.length)
            return false;
        // Trimmed to entry.length, so the stored copy is exactly as long as the source.
        byte[] data = Arrays.copyOf(entry.buffer, entry.length);
        System.arraycopy(newKeyPrefix, 0, data, 0, newKeyPrefix.length);
        put(dstKey, data);
        return true;
    }

    private static void readFully(File file, byte[] buffer, int length) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            // Loops because read may return fewer bytes than asked for; end of file before length
            // bytes throws.
            while (read < length) {
                int n = in.read(buffer, read, length - read);
                if (n < 0)
                    throw new IOException("short file " + file);
                read += n;
            }
        } finally {
            in.close();
        }
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
