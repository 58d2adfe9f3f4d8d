/*
 * encodeFrame pulls RGBA pixels from a native address, rotates them, maps them onto a fixed
 * palette and LZW-compresses them. It appends the result and returns a FrameEntry that records
 * where the bytes landed. position, firstFrame and headerLen carry the file layout between calls.
 * The pixel and LZW buffers are instance fields reused by each frame, so one instance encodes one
 * frame at a time. Native memory access is set up lazily and shared by all instances.
 */
package kr.co.torsafen.foto.scheduler;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * GIF encoding engine. open writes the file header, each encodeFrame appends one full-canvas frame
 * with its own colour table, and close writes the trailer. Every frame record is self-contained, so
 * records can be copied out of order; the first record starts at byte 0 and carries the header.
 */
public class EgnInfo {
    /** sun.misc.Unsafe and its bulk copy from a native address into a byte array. */
    private static Object unsafe;
    private static Method copyMethod;
    /**
     * Offset of element 0 inside a byte array, used as the destination offset for every copy.
     */
    private static long byteArrayBase;

    private ParcelFileDescriptor descriptor;
    private FileOutputStream output;
    /**
     * Bytes written since the start of the file; encodeFrame uses it as the next record's offset.
     */
    private long position;
    /**
     * Source size before rotation; width and height are the output size.
     */
    private int srcWidth;
    private int srcHeight;
    private int width;
    private int height;
    private int rotation;
    /**
     * One RGBA frame in source orientation, four bytes per pixel.
     */
    private byte[] rgba;
    /**
     * One palette index per pixel, in output orientation.
     */
    private byte[] pixels;
    /** Bytes written by open that belong to the first frame's record. */
    private int headerLen;
    private boolean firstFrame;

    // LZW state
    private final int[] hashKeys = new int[5003];
    private final int[] hashCodes = new int[5003];
    /**
     * Bits not yet written, packed from the lowest bit up; bitCount says how many of them are
     * valid.
     */
    private int bitBuffer;
    private int bitCount;
    /**
     * One data sub-block; a GIF sub-block holds at most 255 bytes after its length byte.
     */
    private final byte[] block = new byte[256];
    private int blockLen;

    /**
     * Starts a GIF on a duplicate of pfd, so the caller may close its own descriptor. Frames of
     * width x height are turned by rotation (90, 180 or 270 degrees clockwise) before encoding.
     */
    public boolean open(Context context, ParcelFileDescriptor pfd, int width, int height, int rotation) {
        // Finishes any file already open, trailer included, before starting the new one.
        close();
        if (pfd == null || width <= 0 || height <= 0) {
            return false;
        }
        try {
            // The duplicate is owned here and closed in close.
            this.descriptor = pfd.dup();
            this.output = new FileOutputStream(this.descriptor.getFileDescriptor());
        } catch (IOException e) {
            e.printStackTrace();
            close();
            return false;
        }
        this.srcWidth = width;
        this.srcHeight = height;
        // Any other angle counts as 0. For 90 and 270 the sides swap: 640×480 at 90 becomes
        // 480×640.
        this.rotation = (rotation == 90 || rotation == 180 || rotation == 270) ? rotation : 0;
        this.width = this.rotation % 180 == 0 ? width : height;
        this.height = this.rotation % 180 == 0 ? height : width;
        // Sized by the source dimensions; encodeFrame rejects a frame smaller than this.
        this.rgba = new byte[width * height * 4];
        this.pixels = new byte[width * height];
        return writeHeader();
    }

    public boolean isOpened() {
        return this.output != null;
    }

    /**
     * Empties the open output and writes the header again.
     */
    public boolean reset(String path) {
        if (this.output == null) {
            return false;
        }
        try {
            // Cuts the file to zero and moves the write position back, so the header and the next
            // frame go to offset 0 again. writeHeader also makes the next frame the first one.
            this.output.getChannel().truncate(0);
            this.output.getChannel().position(0);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return writeHeader();
    }

    /**
     * Writes the trailer and closes the output; 0 when the file was finished, -1 otherwise.
     */
    public int close() {
        // Stays −1 unless the trailer byte and the flush both succeed; an error while closing does
        // not change it.
        int result = -1;
        if (this.output != null) {
            try {
                // The trailer is written even when no frame was encoded.
                this.output.write(0x3B);
                this.output.flush();
                result = 0;
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                this.output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.output = null;
        }
        if (this.descriptor != null) {
            try {
                this.descriptor.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            this.descriptor = null;
        }
        return result;
    }

    private boolean writeHeader() {
        ByteArrayOutputStream out = new ByteArrayOutputStream(16);
        out.write('G');
        out.write('I');
        out.write('F');
        out.write('8');
        out.write('9');
        out.write('a');
        writeShort(out, this.width);
        writeShort(out, this.height);
        // No global colour table; every frame brings its own.
        out.write(0x70);
        out.write(0);
        out.write(0);
        // Reset before the write, so a failed write leaves position at 0.
        this.position = 0;
        // 13 bytes: the signature, two 16-bit sizes and three descriptor bytes. The first record
        // counts them in its head length.
        this.headerLen = out.size();
        this.firstFrame = true;
        try {
            out.writeTo(this.output);
            this.position = out.size();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Encodes the RGBA frame of size bytes at the native address addr, shown for delayCs 1/100 s,
     * and returns its record, or null when the frame is not written.
     */
    public FrameEntry encodeFrame(long addr, int size, int delayCs, long ptsUs) {
        // size must cover srcWidth × srcHeight × 4 bytes. A zero address or a closed output gives
        // null, with nothing written.
        if (this.output == null || addr == 0 || size < this.rgba.length) {
            return null;
        }
        try {
            readAddress(addr, this.rgba, this.rgba.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        quantize();
        // Clamped to the 16-bit field: −5 becomes 0 and 70000 becomes 65535.
        int delay = delayCs < 0 ? 0 : (delayCs > 0xFFFF ? 0xFFFF : delayCs);
        ByteArrayOutputStream out = new ByteArrayOutputStream(this.pixels.length / 2 + 1024);
        // headLen is the offset of the record's two delay bytes. It is 4 for the extension
        // introducer, label, size and flags. The first record adds the 13 header bytes and the 19
        // loop-extension bytes, giving 36.
        int headLen = 4;
        long start = this.position;
        if (this.firstFrame) {
            // The first record takes in the header and the NETSCAPE2.0 loop extension, because a
            // copy of the records must start with them.
            start = 0;
            headLen += this.headerLen + 19;
            out.write(0x21);
            out.write(0xFF);
            out.write(11);
            out.write("NETSCAPE2.0".getBytes(), 0, 11);
            // A 3-byte sub-block: 1, then a 16-bit loop count of 0, which loops forever, then the
            // block terminator.
            out.write(3);
            out.write(1);
            writeShort(out, 0);
            out.write(0);
        }
        // Graphic control extension: disposal 1 (leave in place), no transparency.
        out.write(0x21);
        out.write(0xF9);
        out.write(4);
        out.write(0x04);
        writeShort(out, delay);
        out.write(0);
        out.write(0);
        // Image descriptor with a local colour table of 256 entries.
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, this.width);
        writeShort(out, this.height);
        out.write(0x87);
        for (int i = 0; i < 256; i++) {
            // Index r·42 + g·6 + b covers 6 × 7 × 6 = 252 colours, and the last four entries are
            // black. Example: index 100 decodes to r 2, g 2, b 4, which gives RGB 102, 85, 204.
            int c = i < 252 ? i : 0;
            out.write((c / 42) * 255 / 5);
            out.write((c / 6 % 7) * 255 / 6);
            out.write((c % 6) * 255 / 5);
        }
        writeLzw(out);
        try {
            // The record is built in memory first, so position grows by its exact size.
            out.writeTo(this.output);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        this.position += out.size();
        this.firstFrame = false;
        // The record runs from start to the new position; for the first frame this includes the
        // header bytes written by open.
        return new FrameEntry(ptsUs, start, headLen, (int) (this.position - start), delay);
    }

    /**
     * Maps each pixel, turned into output orientation, to the nearest colour of a fixed 6x7x6 RGB
     * palette.
     */
    private void quantize() {
        int w = this.srcWidth;
        int h = this.srcHeight;
        int i = 0;
        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x < this.width; x++) {
                int sx;
                int sy;
                // Each output pixel reads the source pixel it came from. At 90 the output's
                // top-left reads the source's bottom-left (0, h−1), which turns the image
                // clockwise.
                switch (this.rotation) {
                    case 90:
                        sx = y;
                        sy = h - 1 - x;
                        break;
                    case 180:
                        sx = w - 1 - x;
                        sy = h - 1 - y;
                        break;
                    case 270:
                        sx = w - 1 - y;
                        sy = x;
                        break;
                    default:
                        sx = x;
                        sy = y;
                        break;
                }
                int p = (sy * w + sx) * 4;
                // Each channel is rounded to the nearest palette level: red 200 gives (1000 + 127)
                // / 255 = 4.
                int r = ((this.rgba[p] & 0xFF) * 5 + 127) / 255;
                int g = ((this.rgba[p + 1] & 0xFF) * 6 + 127) / 255;
                int b = ((this.rgba[p + 2] & 0xFF) * 5 + 127) / 255;
                this.pixels[i++] = (byte) (r * 42 + g * 6 + b);
            }
        }
    }

    /**
     * Writes the pixels as GIF LZW data with a minimum code size of 8, in sub-blocks.
     */
    private void writeLzw(ByteArrayOutputStream out) {
        final int clear = 256;
        // A minimum code size of 8 gives clear code 256, end code 257 and first free code 258,
        // with codes starting at 9 bits.
        out.write(8);
        this.bitBuffer = 0;
        this.bitCount = 0;
        this.blockLen = 0;
        Arrays.fill(this.hashKeys, -1);
        int bits = 9;
        int next = clear + 2;
        writeCode(out, clear, bits);
        // pixels has at least one entry, since open rejects empty sizes.
        int prefix = this.pixels[0] & 0xFF;
        for (int i = 1; i < this.pixels.length; i++) {
            int c = this.pixels[i] & 0xFF;
            // The pixel index goes above bit 12 and the prefix code below it. Codes stay under
            // 4096, so the two never overlap.
            int key = (c << 12) | prefix;
            int slot = key % this.hashKeys.length;
            // Linear probing moves to the next slot until it finds the key or a free slot.
            while (this.hashKeys[slot] != -1 && this.hashKeys[slot] != key) {
                slot = (slot + 1) % this.hashKeys.length;
            }
            // The string extends one already in the table, so it keeps growing without any output.
            if (this.hashKeys[slot] == key) {
                prefix = this.hashCodes[slot];
                continue;
            }
            writeCode(out, prefix, bits);
            prefix = c;
            // A new code is assigned to prefix plus pixel. The width grows when the code just
            // assigned equals 1 << bits, so assigning 512 moves from 9 to 10 bits.
            if (next < 4096) {
                this.hashKeys[slot] = key;
                this.hashCodes[slot] = next;
                if (next == (1 << bits)) {
                    bits++;
                }
                next++;
            } else {
                // The table is full: start over with a clear code.
                writeCode(out, clear, bits);
                // The pixel that missed is not entered; it is already the new prefix, coded at 9
                // bits after the clear.
                Arrays.fill(this.hashKeys, -1);
                bits = 9;
                next = clear + 2;
            }
        }
        // Flushes the string still held in prefix.
        writeCode(out, prefix, bits);
        // The decoder adds one more entry on the last code and may widen the code first.
        if (next == (1 << bits) && bits < 12) {
            bits++;
        }
        // End-of-information code.
        writeCode(out, clear + 1, bits);
        // Pads the last partial byte with zero bits.
        if (this.bitCount > 0) {
            writeByte(out, this.bitBuffer & 0xFF);
        }
        if (this.blockLen > 0) {
            out.write(this.blockLen);
            out.write(this.block, 0, this.blockLen);
        }
        // A zero-length sub-block ends the image data.
        out.write(0);
    }

    private void writeCode(ByteArrayOutputStream out, int code, int bits) {
        // Codes are packed least significant bit first. At most 7 leftover bits plus a 12-bit code
        // fit in the int.
        this.bitBuffer |= code << this.bitCount;
        this.bitCount += bits;
        while (this.bitCount >= 8) {
            writeByte(out, this.bitBuffer & 0xFF);
            this.bitBuffer >>>= 8;
            this.bitCount -= 8;
        }
    }

    private void writeByte(ByteArrayOutputStream out, int b) {
        this.block[this.blockLen++] = (byte) b;
        // A full sub-block goes out with its 255 length byte, and the buffer starts over.
        if (this.blockLen == 255) {
            out.write(255);
            out.write(this.block, 0, 255);
            this.blockLen = 0;
        }
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        // Little-endian, as GIF stores 16-bit values.
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    /**
     * Copies size bytes at a native address into dst with sun.misc.Unsafe: Android's
     * copyMemoryToPrimitiveArray, or the JVM's copyMemory.
     */
    static synchronized void readAddress(long addr, byte[] dst, int size) throws Exception {
        // Set up once under the class lock. If any reflective step throws, copyMethod stays null
        // and the next call tries again, while encodeFrame turns the exception into a null result.
        if (copyMethod == null) {
            Class<?> c = Class.forName("sun.misc.Unsafe");
            Field f = c.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            unsafe = f.get(null);
            byteArrayBase = ((Number) c.getMethod("arrayBaseOffset", Class.class).invoke(unsafe, byte[].class)).longValue();
            try {
                copyMethod = c.getMethod("copyMemoryToPrimitiveArray", long.class, Object.class, long.class, long.class);
            } catch (NoSuchMethodException e) {
                copyMethod = c.getMethod("copyMemory", Object.class, long.class, Object.class, long.class, long.class);
            }
        }
        // The four-argument form takes the source address directly. The five-argument form is
        // given a null source object, so the address is read as absolute.
        if (copyMethod.getParameterTypes().length == 4) {
            copyMethod.invoke(unsafe, addr, dst, byteArrayBase, (long) size);
        } else {
            copyMethod.invoke(unsafe, null, addr, dst, byteArrayBase, (long) size);
        }
    }
}
