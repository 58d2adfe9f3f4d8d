package kr.co.torsafen.gifcook.activity;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import daydream.command.CommandStep;
import daydream.core.util.CoreUtils;
import daydream.core.data.PendingFileTransfer;
import daydream.core.data.ProgressCallback;
import daydream.core.data.StorageDirManager;
import daydream.core.task.CancelChecker;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import kr.co.torsafen.foto.scheduler.FrameEntry;

/**
 * Rewrites a GIF by copying chosen frames from the source file with new delays, optionally
 * dropping frames and replaying them backward. prepare must run before runStep.
 */
class GifExporter implements CommandStep {
    static final int ZERO = 0;
    private RandomAccessFile inputFile;
    private FileOutputStream output;
    private ParcelFileDescriptor outputDescriptor;
    private boolean pingPong;
    private final float speed;
    private final int blendCount;
    private String fileName;
    private String sourcePath;
    private List frames;
    private byte[] buffer;
    private int frameCount = 0;

    public GifExporter(String sourcePath, String outputDir, String sourcePath2, List frames, int blendCount, float speed) {
        daydream.core.util.NameRef nameRef = new daydream.core.util.NameRef();
        // Without an output directory the GIF goes beside sourcePath; otherwise its name carries
        // the current epoch seconds in hex.
        if (TextUtils.isEmpty(outputDir)) {
            this.fileName = sourcePath + "-GIFCook.gif";
        } else {
            CoreUtils.splitParentPath(sourcePath, nameRef);
            this.fileName = String.format("%s%s-%X.gif", CoreUtils.ensureTrailingSeparator(outputDir), nameRef.name, Integer.valueOf((int) (System.currentTimeMillis() / 1000)));
        }
        // Frames are read from sourcePath2, while the output name is built from sourcePath.
        this.sourcePath = sourcePath2;
        this.frames = frames;
        // Negative blend counts become 0 and negative speeds become 1.0.
        this.blendCount = blendCount < 0 ? 0 : blendCount;
        this.speed = speed < 0.0f ? 1.0f : speed;
    }

    // Copies the frame's header, writes the new delay in place of the old one, then copies the rest.
    private int writeFrame(FrameEntry frameEntry, int i) {
        int i2 = 0;
        try {
            this.inputFile.seek(frameEntry.start);
            while (i2 < frameEntry.headLen) {
                int i3 = frameEntry.headLen - i2;
                int read2 = this.inputFile.read(this.buffer, 0, i3 >= this.buffer.length ? this.buffer.length : i3);
                if (read2 < 0) {
                    // -2 means the header copy failed; part of the header may already be in the
                    // output.
                    return -2;
                }
                this.output.write(this.buffer, 0, read2);
                i2 += read2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        int read = -3;
        try {
            // Delay is written little-endian: 300 becomes bytes 0x2C, 0x01. Bits above 16 are
            // lost.
            this.buffer[ZERO] = (byte) (i % 256);
            this.buffer[1] = (byte) (i / 256);
            this.output.write(this.buffer, ZERO, 2);
            i2 += 2;
            // read tracks the failing stage: -3 writing the delay, -5 seeking, -6 copying the
            // remainder.
            read = -5;
            // Skip the two original delay bytes in the source, which were never read.
            this.inputFile.seek(frameEntry.start + i2);
            read = -6;
            while (i2 < frameEntry.total) {
                int i4 = frameEntry.total - i2;
                int read3 = this.inputFile.read(this.buffer, 0, i4 >= this.buffer.length ? this.buffer.length : i4);
                // A short source ends the frame early but still counts as success.
                if (read3 < 0) {
                    return i2;
                }
                this.output.write(this.buffer, 0, read3);
                i2 += read3;
            }
            return i2;
        } catch (Exception e) {
            e.printStackTrace();
            return read;
        }
    }

    private int writeFrames(CancelChecker cancelChecker, ProgressCallback progressCallback) {
        int i2 = 0;
        progressCallback.postMessage(1, "");
        int i = this.blendCount;
        float f = 0.0f;
        int i3 = 0;
        // The body runs before frameCount is checked, so frame 0 is always read unless cancelled.
        do {
            if (cancelChecker.isCancelled()) {
                return -1;
            }
            FrameEntry frameEntry = (FrameEntry) this.frames.get(i3);
            // Delay is this frame's duration plus those skipped before it, divided by speed and by
            // blendCount + 1. Example: blendCount 1, speed 1, durations 10,10,10 give delays 5,
            // then 10.
            int writeFrame = writeFrame(frameEntry, (int) ((((float) frameEntry.duration) + f) / this.speed / (i + 1)));
            if (writeFrame < 0) {
                return writeFrame;
            }
            progressCallback.postEvent(1, ((i3 + 1) * 100) / this.frameCount, i3 + 1);
            i3++;
            // Skip the next blendCount frames, folding their durations into the next written
            // frame.
            if (i > 0) {
                f = 0.0f;
                int i4 = 0;
                while (i4 < i && i3 < this.frameCount) {
                    f += (float) ((FrameEntry) this.frames.get(i3)).duration;
                    i4++;
                    i3++;
                }
            } else {
                f = 0.0f;
            }
        } while (i3 < this.frameCount);
        if (this.pingPong) {
            // i3 equals frameCount here, so the backward pass starts at the last frame and stops
            // before index 0.
            int i5 = i3 - 1;
            // Progress restarts for the backward pass.
            progressCallback.postEvent(1, 1, ZERO);
            int written = 0;
            do {
                if (cancelChecker.isCancelled()) {
                    return -1;
                }
                FrameEntry frameEntry2 = (FrameEntry) this.frames.get(i5);
                int writeFrame2 = writeFrame(frameEntry2, (int) ((((float) frameEntry2.duration) + f) / this.speed / (i + 1)));
                if (writeFrame2 < 0) {
                    return writeFrame2;
                }
                written++;
                progressCallback.postEvent(1, (written * 100) / this.frameCount, written);
                i5--;
                if (i > 0) {
                    f = 0.0f;
                    int i7 = 0;
                    while (i7 < i && i5 > 0) {
                        f += (float) ((FrameEntry) this.frames.get(i5)).duration;
                        i7++;
                        i5--;
                    }
                } else {
                    f = 0.0f;
                }
            } while (i5 > 0);
        }
        // Append the GIF trailer if the source ends with one.
        try {
            this.inputFile.seek(this.inputFile.length() - 1);
            byte readByte = this.inputFile.readByte();
            // 0x3B (';') is the GIF trailer byte.
            if (';' == readByte) {
                this.output.write(readByte);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -30;
        }
        // Success is always 0; failures are negative stage codes.
        return i2;
    }

    @Override
    public int runStep(CancelChecker cancelChecker, ProgressCallback progressCallback) {
        try {
            try {
                // Status 1 reports completion, 2 an unexpected exception; the finally closes files
                // either way.
                progressCallback.postText(1, 100, writeFrames(cancelChecker, progressCallback), this.fileName);
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 2;
            }
        } finally {
            release();
        }
    }

    public void release() {
        CoreUtils.closeQuietly(this.inputFile);
        CoreUtils.closeDescriptorQuietly(this.outputDescriptor);
        CoreUtils.closeQuietly(this.output);
        this.inputFile = null;
        this.outputDescriptor = null;
        this.output = null;
    }

    public void prepare(Context context, int i, boolean z) throws FileNotFoundException {
        // Copy buffer of 4 KB. frameCount is clamped to the frames available, and the output name
        // becomes the one the opened descriptor resolved to.
        this.buffer = new byte[4096];
        this.inputFile = new RandomAccessFile(this.sourcePath, "r");
        if (this.output != null) {
            CoreUtils.closeQuietly(this.output);
            this.output = null;
        }
        daydream.core.util.NameRef nameRef = new daydream.core.util.NameRef();
        this.outputDescriptor = PendingFileTransfer.openOutputDescriptor(context, this.fileName, "image/gif", nameRef);
        if (this.outputDescriptor == null) {
            throw new FileNotFoundException();
        }
        this.fileName = nameRef.name;
        this.output = new FileOutputStream(this.outputDescriptor.getFileDescriptor());
        this.frameCount = i > this.frames.size() ? this.frames.size() : i;
        this.pingPong = z;
    }

    public boolean isIndexed(Context context) {
        // Asks StorageDirManager to delete the exported file; true only when exactly one file was
        // deleted.
        StorageDirManager instance = StorageDirManager.getInstance(context);
        if (instance != null) {
            ArrayList arrayList = new ArrayList(1);
            arrayList.add(this.fileName);
            if (instance.deleteFiles(arrayList) == 1) {
                return true;
            }
        }
        return false;
    }
}
