/*
 * Records frames from a video into a GIF through an EgnInfo engine, keeping only frames inside a
 * start and end window in microseconds. configure sizes the output and creates the SurfaceConfig
 * with this recorder as its FrameListener. prepare opens or resets the engine on the output file,
 * and start passes the SurfaceConfig to the VideoPlayer. onFrameReady then accepts or refuses each
 * timestamp and onFrame encodes it and collects the returned FrameEntry, until a frame past the
 * window makes notifyDone close the engine and report the file to the ExportListener. setRange and
 * setSpeed both discard collected frames, and drawOverlay puts an image into the SurfaceConfig's
 * planes.
 */
package kr.co.torsafen.gifcook.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import daydream.core.util.CoreUtils;
import daydream.core.data.PendingFileTransfer;
import daydream.core.data.StorageDirManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import kr.co.torsafen.foto.scheduler.EgnInfo;
import kr.co.torsafen.foto.scheduler.FrameEntry;
import kr.co.torsafen.gifcook.player.VideoPlayer;
import kr.co.torsafen.gifcook.video.FrameListener;
import kr.co.torsafen.gifcook.video.SurfaceConfig;

class GifRecorder implements FrameListener {
    /**
     * Created in configure; drawOverlay and removeFromMediaStore write its planes, so both expect
     * configure to have run.
     */
    private SurfaceConfig encoder;
    private final long maxDurationUs;
    /**
     * Replaced by setRange and cleared by setSpeed; frames are appended in arrival order and
     * searched by frameIndexAt.
     */
    private LinkedList frames;
    private String path;
    /**
     * Timestamp of the last frame handled by onFrame; 0 after a reset, which gives the next frame
     * a delay of 0.
     */
    private long lastTimestamp;
    private int width;
    private int height;
    private ExportListener listener;
    private EgnInfo engine;
    private long startUs;
    private long endUs;
    private boolean hasOverlay = false;
    /**
     * Stays 0 until setSpeed runs, so every encoded delay is 0 before that.
     */
    private float delayFactor;
    private long durationUs;
    /**
     * Degrees taken modulo 360 in configure; drawOverlay acts on 90, 180 and 270.
     */
    private int rotation;

    public GifRecorder(String sourcePath, String destDir, long durationMs, long startMs, long endMs) {
        daydream.core.util.NameRef nameRef = new daydream.core.util.NameRef();
        // The output name starts with a dot; without a directory it sits beside sourcePath, else it is
        // named by current milliseconds in hex.
        if (TextUtils.isEmpty(destDir)) {
            this.path = CoreUtils.splitParentPath(sourcePath, nameRef) + File.separator + "." + nameRef.name + "-GIFcook";
        } else {
            this.path = String.format("%s.%X.gif", CoreUtils.ensureTrailingSeparator(destDir), System.currentTimeMillis());
        }
        // durationMs is multiplied by 1000, the same scale as startUs and endUs.
        this.maxDurationUs = 1000 * durationMs;
        // setRange runs after maxDurationUs is set because it clamps the duration against it.
        setRange(startMs, endMs);
    }

    private Rect fitRect(int frameWidth, int frameHeight, int imageWidth, int imageHeight) {
        // Overlay width is a quarter of frameWidth when it is the longer side, else frameWidth / 2.8, keeping the image aspect.
        float scale = frameWidth / ((Math.max(frameWidth, frameHeight) == frameWidth ? 4.0f : 2.8f) * imageWidth);
        int width = Math.round(imageWidth * scale);
        int height = Math.round(imageHeight * scale);
        // Right margin is 5% of overlay width, bottom margin 25% of its height. Example: frameWidth=1000,
        // frameHeight=600, image 200x100 gives Rect(738, 444, 988, 569).
        int left = frameWidth - ((int) ((width * 21L) / 20L));
        int top = frameHeight - ((height * 5) / 4);
        return new Rect(left, top, left + width, top + height);
    }

    private int openOutput(Context context) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            daydream.core.util.NameRef nameRef = new daydream.core.util.NameRef();
            parcelFileDescriptor = PendingFileTransfer.openOutputDescriptor(context, this.path, "image/gif", nameRef);
            // A failed open drops the engine, so onFrame and onFrameReady ignore frames until
            // prepare succeeds.
            if (!this.engine.open(context, parcelFileDescriptor, this.width, this.height, this.rotation)) {
                this.engine = null;
                return -2;
            }
            // The path is replaced by the reported name only on success; getPath, setSpeed and
            // notifyDone use it afterwards.
            this.path = nameRef.name;
            return 0;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -110;
        } finally {
            // The descriptor is closed on every path once this call ends.
            CoreUtils.closeDescriptorQuietly(parcelFileDescriptor);
        }
    }

    /**
     * Returns how many collected frames lie at or before timeMs after the range start, or 0 when
     * none are collected.
     */
    public int frameIndexAt(long timeMs) {
        int count = 0;
        if (this.frames.size() > 0) {
            // timeMs <= 0 means the end of the range. timeMs is scaled by 1000 and clamped into [startUs,
            // endUs].
            if (timeMs <= 0) {
                timeMs = this.durationUs;
            }
            // binarySearch needs frames sorted under FrameEntry's ordering; the probe entry
            // carries only the clamped microsecond time.
            int index = Collections.binarySearch(this.frames, new FrameEntry(CoreUtils.clampLong(this.startUs + (timeMs * 1000), this.startUs, this.endUs)));
            if (index < 0) {
                // -1 - index gives the insertion point: -4 becomes 3, so the count of 4 includes
                // the first frame after the time.
                index = (-1) - index;
            }
            count = index + 1;
        }
        return count;
    }

    public long setSpeed(float speed) {
        if (speed <= 0.0f) {
            speed = 1.0f;
        }
        // delayFactor is 2 / speed: speed 1 doubles delays, 2 keeps them, 0.5 quadruples them.
        // Non-positive speed counts as 1.
        this.delayFactor = 1.0f / (speed / 2.0f);
        // Resetting lastTimestamp and the frames list lets recording start over with a first delay
        // of 0.
        this.lastTimestamp = 0L;
        this.frames.clear();
        if (!TextUtils.isEmpty(this.path)) {
            // Whatever file sits at the current path is deleted, so a rerun does not append to old
            // output.
            new File(this.path).delete();
        }
        // Returns the range end in ms: startMs 2000 and endMs 5000 give 5000.
        return this.endUs / 1000;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public void onFrame(long address, int bufferSize, long timeStampUs, int listenerIdArg) {
        // Frames with address == 0 are ignored, and nothing is recorded once the engine is closed.
        if (this.engine != null && address != 0) {
            // Delay is the timestamp gap divided by 10000, times delayFactor; the first frame
            // after a reset gets 0. Example: gap 40000 with factor 2 gives 8.
            int delayCs = this.lastTimestamp <= 0 ? 0 : (int) ((timeStampUs - this.lastTimestamp) / 10000);
            // encodeFrame may return null; such frames are not collected, but lastTimestamp still
            // advances below.
            FrameEntry entry = this.engine.encodeFrame(address, bufferSize, (int) (delayCs * this.delayFactor), timeStampUs);
            if (entry != null) {
                this.frames.add(entry);
            }
            if (this.listener != null && this.durationUs > 0) {
                // Example: startUs 1000000, durationUs 2000000 and timestamp 2000000 report 50
                // percent.
                this.listener.onProgress((int) ((100 * (timeStampUs - this.startUs)) / this.durationUs));
            }
            this.lastTimestamp = timeStampUs;
        }
    }

    public void setRange(long startMs, long endMs) {
        this.startUs = startMs * 1000;
        // Duration is clamped to [0, maxDurationUs]; the new list drops any earlier frames.
        this.durationUs = CoreUtils.clampLong((endMs - startMs) * 1000, 0, this.maxDurationUs);
        this.endUs = this.startUs + this.durationUs;
        this.frames = new LinkedList();
    }

    public void drawOverlay(Resources resources, int drawableId) {
        int displayWidth;
        int displayHeight;
        if (resources != null && drawableId != 0) {
            // At 90 or 270 degrees the displayed frame swaps sides: a 480x270 output shows as
            // 270x480.
            if (this.rotation % 180 != 0) {
                displayWidth = this.height;
                displayHeight = this.width;
            } else {
                displayWidth = this.width;
                displayHeight = this.height;
            }
            // The bitmap keeps the unrotated output size, while the image is placed in displayed
            // coordinates.
            Bitmap overlay = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            overlay.eraseColor(Color.TRANSPARENT);
            Bitmap image = BitmapFactory.decodeResource(resources, drawableId);
            Canvas canvas = new Canvas(overlay);
            Rect bounds = fitRect(displayWidth, displayHeight, image.getWidth(), image.getHeight());
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            if (this.rotation > 0) {
                // Rotating by -rotation and then translating maps displayed coordinates back into
                // the unrotated width by height bitmap.
                canvas.rotate(-this.rotation);
                switch (this.rotation) {
                    case 90:
                        canvas.translate(-displayWidth, 0.0f);
                        break;
                    case 180:
                        canvas.translate(-displayWidth, -displayHeight);
                        break;
                    case 270:
                        canvas.translate(0.0f, -displayHeight);
                        break;
                }
            }
            canvas.drawBitmap(image, null, bounds, paint);
            canvas.setBitmap(null);
            // One ARGB int per output pixel, row by row, width times height in all.
            int[] pixels = new int[overlay.getWidth() * overlay.getHeight()];
            overlay.getPixels(pixels, 0, overlay.getWidth(), 0, 0, overlay.getWidth(), overlay.getHeight());
            // Without an encoder the computed pixels are dropped.
            if (this.encoder != null) {
                this.encoder.planes = pixels;
                this.hasOverlay = true;
                return;
            }
            return;
        }
        // Null resources or id 0 clear any overlay previously set.
        if (this.encoder != null) {
            this.encoder.planes = null;
            this.hasOverlay = false;
        }
    }

    public void start(VideoPlayer videoPlayer, ExportListener exportListener) {
        this.listener = exportListener;
        videoPlayer.setOffSurface(false, this.encoder);
    }

    public boolean configure(int videoWidth, int videoHeight, int maxSize, int rotation) {
        // Non-positive sizes are refused and no encoder is created.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return false;
        }
        // Example: rotation 450 is stored as 90.
        this.rotation = rotation % 360;
        int longSide = Math.max(videoWidth, videoHeight);
        // The longer side is scaled down to maxSize keeping aspect: 1920x1080 with maxSize 480 gives
        // 480x270.
        if (longSide > maxSize) {
            float scale = (float) maxSize / longSide;
            this.width = Math.round(videoWidth * scale);
            this.height = Math.round(scale * videoHeight);
        } else {
            this.width = videoWidth;
            this.height = videoHeight;
        }
        // Each call creates a new SurfaceConfig, so drawOverlay and start must follow the latest
        // configure.
        this.encoder = new SurfaceConfig(this.width, this.height, this);
        return true;
    }

    @Override
    public boolean onFrameReady(long timeStampUs, int listenerIdArg) {
        // Refuses frames older than the last encoded one or before the range; the first frame past
        // endUs finishes the recording.
        if (this.engine == null || this.lastTimestamp > timeStampUs || this.startUs > timeStampUs) {
            return false;
        }
        if (this.endUs < timeStampUs) {
            // notifyDone closes the engine, so every later frame fails the engine check above.
            notifyDone();
            return false;
        }
        return true;
    }

    boolean removeFromMediaStore(Context context) {
        // Requires configure to have run, because a successful delete clears encoder.planes.
        if (context == null || TextUtils.isEmpty(this.path)) {
            return false;
        }
        StorageDirManager dirManager = StorageDirManager.getInstance(context);
        if (dirManager != null) {
            ArrayList paths = new ArrayList(1);
            paths.add(this.path);
            // Success means deleteFiles reported exactly one deleted file; only then is the
            // overlay cleared.
            if (dirManager.deleteFiles(paths) == 1) {
                this.hasOverlay = false;
                this.encoder.planes = null;
                return true;
            }
        }
        return false;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * Returns 0 on success, -3 when resetting an open engine fails, or openOutput's -2 or -110.
     */
    public int prepare(Context context) {
        if (this.engine != null && this.engine.isOpened()) {
            // An open engine is reused by resetting it onto the current path instead of reopening
            // the file.
            if (this.engine.reset(this.path)) {
                return 0;
            }
            this.engine.close();
            this.engine = null;
            return -3;
        }
        // An engine that exists but is not open is closed before a new one replaces it.
        if (this.engine != null) {
            this.engine.close();
        }
        // Otherwise a fresh engine opens on the output file and openOutput's code is passed through.
        this.engine = new EgnInfo();
        int result = openOutput(context);
        if (result != 0) {
            return result;
        }
        return 0;
    }

    public int getHeight() {
        return this.height;
    }

    public ArrayList getFrames() {
        // Returns a copy, so later recording or clearing does not change the caller's list.
        ArrayList arrayList = new ArrayList(this.frames.size());
        arrayList.addAll(this.frames);
        return arrayList;
    }

    public void release() {
        closeEngine();
        this.listener = null;
    }

    /**
     * Returns the engine's close result, or 0 when none exists; nulling the engine makes repeated
     * calls return 0.
     */
    public int closeEngine() {
        if (this.engine != null) {
            int result = this.engine.close();
            this.engine = null;
            return result;
        }
        return 0;
    }

    public void notifyDone() {
        String resultPath;
        int closeResult = closeEngine();
        if (this.listener != null) {
            if (TextUtils.isEmpty(this.path)) {
                this.listener.onDone(null, closeResult);
                return;
            }
            File file = new File(this.path);
            // Files of 30 bytes or less count as no output and are reported as null.
            if (file.exists() && file.length() > 30) {
                resultPath = this.path;
            } else {
                resultPath = null;
            }
            this.listener.onDone(resultPath, closeResult);
        }
    }
}
