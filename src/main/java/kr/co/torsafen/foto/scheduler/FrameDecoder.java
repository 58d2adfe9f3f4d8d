/*
 * Decodes GIF frames on demand. The constructor reads the whole file once, checks the signature
 * and walks its blocks. For each image it records the rectangle, data place, delay, transparent
 * index and colour table, then reopens the file for random access. render seeks to one frame's
 * data, LZW-decodes it with the shared prefix, suffix and stack tables, and paints it into a
 * caller's array. Because those tables are shared, two render calls must not overlap.
 */
package kr.co.torsafen.foto.scheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Reads the frames of a GIF file: the file is scanned once for each frame's place, colour table and
 * delay, and a frame's pixels are decoded from the file only when it is drawn.
 */
class FrameDecoder {
    private final RandomAccessFile file;
    final int width;
    final int height;
    private int[] globalTable;
    /** Per frame: left, top, width, height, data offset, data length, delay (1/100 s), transparent index. */
    private final ArrayList<int[]> frameInfo = new ArrayList<int[]>();
    private final ArrayList<int[]> tables = new ArrayList<int[]>();

    /**
     * 4096 entries cover every 12-bit LZW code; the stack holds one decoded string plus one extra
     * byte.
     */
    private final short[] prefix = new short[4096];
    private final byte[] suffix = new byte[4096];
    private final byte[] stack = new byte[4097];

    FrameDecoder(String path) throws IOException {
        byte[] data = new byte[(int) new File(path).length()];
        FileInputStream in = new FileInputStream(path);
        try {
            int n = 0;
            // read may return fewer bytes than asked for, so it loops; at end of file the rest of
            // the array stays zero.
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
        } finally {
            in.close();
        }
        // 13 bytes hold the signature, the version and the logical screen descriptor.
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("not a GIF: " + path);
        }
        this.width = u16(data, 6);
        this.height = u16(data, 8);
        int pos = 13;
        if ((data[10] & 0x80) != 0) {
            // Bit 7 of the packed byte flags a global table of 2 << (low 3 bits) entries; low bits
            // of 7 give 256 colours and 768 bytes.
            this.globalTable = readTable(data, pos, 2 << (data[10] & 7));
            pos += 3 * (2 << (data[10] & 7));
        }
        int delay = 0;
        int transparent = -1;
        try {
            // 0x3B is the trailer, 0x21 starts an extension and 0x2C an image descriptor; any
            // other byte ends the scan.
            while (pos < data.length && data[pos] != 0x3B) {
                if (data[pos] == 0x21) {
                    // A graphic control extension holds the delay at pos+4 and, when bit 0 of
                    // pos+3 is set, the transparent index at pos+6; both are held for the next
                    // image.
                    if ((data[pos + 1] & 0xFF) == 0xF9) {
                        delay = u16(data, pos + 4);
                        transparent = (data[pos + 3] & 1) != 0 ? data[pos + 6] & 0xFF : -1;
                    }
                    pos = skipBlocks(data, pos + 2);
                } else if (data[pos] == 0x2C) {
                    int packed = data[pos + 9] & 0xFF;
                    int[] table = this.globalTable;
                    int next = pos + 10;
                    if ((packed & 0x80) != 0) {
                        table = readTable(data, next, 2 << (packed & 7));
                        next += 3 * (2 << (packed & 7));
                    }
                    // next is the LZW minimum code size byte and the sub-blocks follow it, so the
                    // stored offset and length start at that byte and include the terminator.
                    int end = skipBlocks(data, next + 1);
                    if (end > data.length) {
                        break;
                    }
                    this.frameInfo.add(new int[]{u16(data, pos + 1), u16(data, pos + 3), u16(data, pos + 5), u16(data, pos + 7),
                            next, end - next, delay, transparent});
                    this.tables.add(table);
                    // Reset so an image without its own control extension gets delay 0 and no
                    // transparent index.
                    delay = 0;
                    transparent = -1;
                    pos = end;
                } else {
                    break;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // A cut-off file keeps the frames read so far.
        }
        if (this.frameInfo.isEmpty() || this.width <= 0 || this.height <= 0) {
            throw new IOException("no frames: " + path);
        }
        this.file = new RandomAccessFile(path, "r");
    }

    private static int u16(byte[] data, int pos) {
        return (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8);
    }

    /**
     * Each sub-block is a length byte followed by that many bytes, and a zero length ends the
     * chain. The bytes 3,a,b,c,0 at pos return pos+5.
     */
    private static int skipBlocks(byte[] data, int pos) {
        while ((data[pos] & 0xFF) != 0) {
            pos += (data[pos] & 0xFF) + 1;
        }
        return pos + 1;
    }

    private static int[] readTable(byte[] data, int pos, int count) {
        int[] table = new int[count];
        for (int i = 0; i < count; i++, pos += 3) {
            table[i] = 0xFF000000 | ((data[pos] & 0xFF) << 16) | ((data[pos + 1] & 0xFF) << 8) | (data[pos + 2] & 0xFF);
        }
        return table;
    }

    int size() {
        return this.frameInfo.size();
    }

    /** The frame's own delay in ms. */
    long getDuration(int index) {
        // The delay is stored in hundredths of a second, so a delay of 5 gives 50 ms.
        return this.frameInfo.get(index)[6] * 10L;
    }

    /** The frame's own delay in 1/100 s. */
    int getDelay(int index) {
        return this.frameInfo.get(index)[6];
    }

    /**
     * Draws frame index over canvas, an ARGB array of width x height.
     */
    void render(int index, int[] canvas) throws IOException {
        int[] info = this.frameInfo.get(index);
        int[] table = this.tables.get(index);
        byte[] data = new byte[info[5]];
        this.file.seek(info[4]);
        this.file.readFully(data);
        // The first byte is the minimum code size. With 8, clear is 256, end is 257, the first
        // free code is 258 and codes start 9 bits wide.
        int minSize = data[0] & 0xFF;
        int clear = 1 << minSize;
        for (int i = 0; i < clear; i++) {
            this.prefix[i] = -1;
            this.suffix[i] = (byte) i;
        }
        int codeSize = minSize + 1;
        int mask = (1 << codeSize) - 1;
        int avail = clear + 2;
        int old = -1;
        int first = 0;
        int bits = 0;
        int bitCount = 0;
        int blockEnd = 1;
        int pos = 1;
        int n = 0;
        int total = info[2] * info[3];
        while (n < total) {
            // Bits are packed least significant first and can run across sub-blocks. A zero-length
            // block ends the frame early and leaves the later pixels as they were.
            while (bitCount < codeSize) {
                if (pos == blockEnd) {
                    int len = data[pos] & 0xFF;
                    if (len == 0) {
                        return;
                    }
                    pos++;
                    blockEnd = pos + len;
                }
                bits |= (data[pos++] & 0xFF) << bitCount;
                bitCount += 8;
            }
            int code = bits & mask;
            bits >>>= codeSize;
            bitCount -= codeSize;
            if (code == clear) {
                codeSize = minSize + 1;
                mask = (1 << codeSize) - 1;
                avail = clear + 2;
                old = -1;
                continue;
            }
            if (code == clear + 1) {
                return;
            }
            int sp = 0;
            if (old == -1) {
                first = code;
                this.stack[sp++] = (byte) code;
            } else {
                int in = code;
                // A code not yet in the table stands for the previous string plus that string's
                // own first byte, so that byte is pushed and old is decoded.
                if (code >= avail) {
                    this.stack[sp++] = (byte) first;
                    code = old;
                }
                // Walking the chain pushes the string back to front, and popping the stack gives
                // it in order.
                while (code >= clear) {
                    this.stack[sp++] = this.suffix[code];
                    code = this.prefix[code];
                }
                first = this.suffix[code] & 0xFF;
                this.stack[sp++] = (byte) first;
                if (avail < 4096) {
                    this.prefix[avail] = (short) old;
                    this.suffix[avail] = (byte) first;
                    avail++;
                    // The code width grows once avail fills the current width: at 9 bits, avail
                    // 512 with mask 511 gives 10 bits and mask 1023.
                    if ((avail & mask) == 0 && avail < 4096) {
                        codeSize++;
                        mask += avail;
                    }
                }
                code = in;
            }
            old = code;
            while (sp > 0 && n < total) {
                int c = this.stack[--sp] & 0xFF;
                // n counts the pixels of the frame rectangle row by row, offset by the frame's
                // left and top.
                int x = info[0] + n % info[2];
                int y = info[1] + n / info[2];
                // Transparent indexes, indexes past the table, a missing table and pixels outside
                // the screen are all skipped, which keeps what was already there.
                if (c != info[7] && table != null && c < table.length && x < this.width && y < this.height) {
                    canvas[y * this.width + x] = table[c];
                }
                n++;
            }
        }
    }

    void close() {
        try {
            this.file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
