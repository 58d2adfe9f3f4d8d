/*
 * Rewrites a GIF by copying chosen frames from a source file into a new output, replacing each
 * frame's delay to apply a speed factor and frame skipping, with an optional backward pass for
 * ping-pong playback. The constructor fixes the output name and settings. prepare then opens the
 * source and output descriptor and clamps the frame count. runStep, as a CommandStep, drives
 * writeFrames, which calls writeFrame per frame and appends the trailer byte. runStep always
 * releases the files afterwards, so each prepare serves one run, and the result code and output
 * path go out through the ProgressCallback.
 */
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

class GifExporter implements CommandStep {
    static final int ZERO = 0;
    private RandomAccessFile inputFile;
    private FileOutputStream output;
    private ParcelFileDescriptor outputDescriptor;
    private boolean pingPong;
    private final float speed;
    private final int frameSkip;
    private String outputPath;
    private String inputPath;
    /**
     * FrameEntry list giving each frame's byte offset, header length, total length and duration in
     * the source.
     */
    private List frames;
    /**
     * Allocated in prepare with 4096 bytes; every read is capped at its length, so frames larger
     * than it are copied in chunks.
     */
    private byte[] buffer;
    /**
     * Set in prepare to at most frames.size(); it bounds both passes and is the denominator of
     * every progress percent.
     */
    private int frameCount = 0;

    public GifExporter(String videoPath, String outputDir, String inputPath, List frames, int frameSkip, float speed) {
        daydream.core.util.NameRef nameRef = new daydream.core.util.NameRef();
        // Without an output directory the GIF goes beside videoPath; otherwise its name carries
        // the current epoch seconds in hex.
        if (TextUtils.isEmpty(outputDir)) {
            this.outputPath = videoPath + "-GIFCook.gif";
        } else {
            CoreUtils.splitParentPath(videoPath, nameRef);
            this.outputPath = String.format("%s%s-%X.gif", CoreUtils.ensureTrailingSeparator(outputDir), nameRef.name, (int) (System.currentTimeMillis() / 1000));
        }
        // Frames are read from inputPath, while the output name is built from videoPath.
        this.inputPath = inputPath;
        this.frames = frames;
        // Negative frame skips become 0 and negative speeds become 1.0.
        this.frameSkip = frameSkip < 0 ? 0 : frameSkip;
        this.speed = speed < 0.0f ? 1.0f : speed;
    }

    // Copies the frame's header, writes the new delay in place of the old one, then copies the rest.
    private int writeFrame(FrameEntry frameEntry, int delay) {
        // Returns the bytes written for the frame, -2 if the header copy fails or hits end of
        // file, or the stage code below.
        int written = 0;
        try {
            this.inputFile.seek(frameEntry.start);
            while (written < frameEntry.headLen) {
                int remaining = frameEntry.headLen - written;
                int count = this.inputFile.read(this.buffer, 0, remaining >= this.buffer.length ? this.buffer.length : remaining);
                if (count < 0) {
                    return -2;
                }
                this.output.write(this.buffer, 0, count);
                written += count;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        int errorCode = -3;
        try {
            // The two delay bytes are written low byte first: delay 300 writes 44 then 1.
            this.buffer[ZERO] = (byte) (delay % 256);
            this.buffer[1] = (byte) (delay / 256);
            this.output.write(this.buffer, ZERO, 2);
            written += 2;
            // errorCode tracks the failing stage: -3 writing the delay, -5 seeking, -6 copying the
            // remainder.
            errorCode = -5;
            // written already counts the two new delay bytes, so this seek skips the source's own
            // two delay bytes.
            this.inputFile.seek(frameEntry.start + written);
            errorCode = -6;
            while (written < frameEntry.total) {
                int remaining = frameEntry.total - written;
                int count = this.inputFile.read(this.buffer, 0, remaining >= this.buffer.length ? this.buffer.length : remaining);
                // A source that ends early is not an error here; the partial count comes back as a
                // positive result.
                if (count < 0) {
                    return written;
                }
                this.output.write(this.buffer, 0, count);
                written += count;
            }
            return written;
        } catch (Exception e) {
            e.printStackTrace();
            return errorCode;
        }
    }

    private int writeFrames(CancelChecker cancelChecker, ProgressCallback progressCallback) {
        // Stays 0 on success; the method returns early with -1 on cancel, with writeFrame's
        // negative code on a failed frame, or with -30 if the trailer step fails.
        int result = 0;
        progressCallback.postMessage(1, "");
        int frameSkip = this.frameSkip;
        float skippedDuration = 0.0f;
        int index = 0;
        // The body runs before frameCount is checked, so frame 0 is always read unless cancelled.
        do {
            if (cancelChecker.isCancelled()) {
                return -1;
            }
            FrameEntry frameEntry = (FrameEntry) this.frames.get(index);
            // Delay is this frame's duration plus those skipped before it, divided by speed and by
            // frameSkip + 1. Example: frameSkip 1, speed 1, durations 10,10,10 give delays 5,
            // then 10.
            int writeResult = writeFrame(frameEntry, (int) ((frameEntry.duration + skippedDuration) / this.speed / (frameSkip + 1)));
            if (writeResult < 0) {
                return writeResult;
            }
            // Example: frameCount 10 after writing index 2 reports 30 percent and count 3.
            progressCallback.postEvent(1, ((index + 1) * 100) / this.frameCount, index + 1);
            index++;
            // Skip the next frameSkip frames, folding their durations into the next written
            // frame.
            if (frameSkip > 0) {
                skippedDuration = 0.0f;
                int skipped = 0;
                while (skipped < frameSkip && index < this.frameCount) {
                    skippedDuration += ((FrameEntry) this.frames.get(index)).duration;
                    skipped++;
                    index++;
                }
            } else {
                skippedDuration = 0.0f;
            }
        } while (index < this.frameCount);
        if (this.pingPong) {
            // index equals frameCount here, so the backward pass starts at the last frame and stops
            // before index 0.
            int reverseIndex = index - 1;
            progressCallback.postEvent(1, 1, ZERO);
            int written = 0;
            do {
                if (cancelChecker.isCancelled()) {
                    return -1;
                }
                FrameEntry frameEntry2 = (FrameEntry) this.frames.get(reverseIndex);
                // The first backward frame also carries whatever skippedDuration was left from the
                // forward pass.
                int writeResult = writeFrame(frameEntry2, (int) ((frameEntry2.duration + skippedDuration) / this.speed / (frameSkip + 1)));
                if (writeResult < 0) {
                    return writeResult;
                }
                written++;
                // Backward progress restarts from zero and is measured against frameCount again.
                progressCallback.postEvent(1, (written * 100) / this.frameCount, written);
                reverseIndex--;
                if (frameSkip > 0) {
                    skippedDuration = 0.0f;
                    int skipped = 0;
                    // reverseIndex > 0 keeps frame 0 out of the backward pass: frameCount 5 with
                    // frameSkip 1 writes frames 4 and 2.
                    while (skipped < frameSkip && reverseIndex > 0) {
                        skippedDuration += ((FrameEntry) this.frames.get(reverseIndex)).duration;
                        skipped++;
                        reverseIndex--;
                    }
                } else {
                    skippedDuration = 0.0f;
                }
            } while (reverseIndex > 0);
        }
        // Append the GIF trailer if the source ends with one.
        try {
            // Only the source's last byte is checked; any other ending leaves the output without a
            // trailer.
            this.inputFile.seek(this.inputFile.length() - 1);
            byte readByte = this.inputFile.readByte();
            if (';' == readByte) {
                this.output.write(readByte);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -30;
        }
        return result;
    }

    @Override
    public int runStep(CancelChecker cancelChecker, ProgressCallback progressCallback) {
        try {
            try {
                // writeFrames' code, 0 or negative, reaches the callback through postText with the
                // final output path; runStep returns 1 whenever writeFrames returns and 2 only if
                // it throws.
                progressCallback.postText(1, 100, writeFrames(cancelChecker, progressCallback), this.outputPath);
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 2;
            }
        } finally {
            release();
        }
    }

    /**
     * Fields are nulled after closing, so prepare must run again before another runStep.
     */
    public void release() {
        CoreUtils.closeQuietly(this.inputFile);
        CoreUtils.closeDescriptorQuietly(this.outputDescriptor);
        CoreUtils.closeQuietly(this.output);
        this.inputFile = null;
        this.outputDescriptor = null;
        this.output = null;
    }

    /**
     * Throws FileNotFoundException when the source cannot be opened or no output descriptor is
     * returned.
     */
    public void prepare(Context context, int frameCount, boolean pingPong) throws FileNotFoundException {
        this.buffer = new byte[4096];
        this.inputFile = new RandomAccessFile(this.inputPath, "r");
        // A stream left from an earlier prepare is closed before the new descriptor replaces it.
        if (this.output != null) {
            CoreUtils.closeQuietly(this.output);
            this.output = null;
        }
        daydream.core.util.NameRef nameRef = new daydream.core.util.NameRef();
        this.outputDescriptor = PendingFileTransfer.openOutputDescriptor(context, this.outputPath, "image/gif", nameRef);
        if (this.outputDescriptor == null) {
            throw new FileNotFoundException();
        }
        // From here on outputPath is the name PendingFileTransfer reports, which runStep posts and
        // deleteOutput removes.
        this.outputPath = nameRef.name;
        this.output = new FileOutputStream(this.outputDescriptor.getFileDescriptor());
        // Example: frameCount 50 with 40 frames in the list becomes 40.
        this.frameCount = frameCount > this.frames.size() ? this.frames.size() : frameCount;
        this.pingPong = pingPong;
    }

    public boolean deleteOutput(Context context) {
        StorageDirManager dirManager = StorageDirManager.getInstance(context);
        if (dirManager != null) {
            ArrayList paths = new ArrayList(1);
            paths.add(this.outputPath);
            // Success means deleteFiles reported exactly one deleted file.
            if (dirManager.deleteFiles(paths) == 1) {
                return true;
            }
        }
        return false;
    }
}
