package kr.co.torsafen.gifcook.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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

/**
 * Records encoded frames for a time range through an EgnInfo engine, with an optional overlay
 * bitmap. Frames are kept in arrival order, which frameIndexAt's binary search relies on.
 */
class GifRecorder implements FrameListener {
    private SurfaceConfig encoder;
    private final long maxDurationMs;
    private LinkedList frames;
    private String path;
    private long lastTimestamp;
    private int width;
    private int height;
    private ExportListener listener;
    private EgnInfo engine;
    private long startMs;
    private long endMs;
    private boolean hasFrame = false;
    private float speedFactor;
    private long durationMs;
    private int rotation;

    public GifRecorder(String str, String str2, long j, long j2, long j3) {
        daydream.core.util.NameRef nameRef = new daydream.core.util.NameRef();
        // The output name starts with a dot; without a directory it sits beside str, else it is
        // named by current milliseconds in hex.
        if (TextUtils.isEmpty(str2)) {
            this.path = CoreUtils.splitParentPath(str, nameRef) + File.separator + "." + nameRef.name + "-GIFcook";
        } else {
            this.path = String.format("%s.%X.gif", CoreUtils.ensureTrailingSeparator(str2), Long.valueOf(System.currentTimeMillis()));
        }
        // j is multiplied by 1000, the same scale as startMs and endMs.
        this.maxDurationMs = 1000 * j;
        setRange(j2, j3);
    }

    private Rect fitRect(int i, int i2, int i3, int i4) {
        float f = i;
        // Overlay width is a quarter of i when i >= i2, else i / 2.8, keeping the image aspect.
        float max = f / ((Math.max(i, i2) == i ? 4.0f : 2.8f) * i3);
        int round = Math.round(i3 * max);
        int round2 = Math.round(i4 * max);
        // Right margin is 5% of overlay width, bottom margin 25% of its height. Example: i=1000,
        // i2=600, image 200x100 gives Rect(738, 444, 988, 569).
        int i5 = i - ((int) ((round * 21L) / 20L));
        int i6 = i2 - ((int) (long) ((round2 * 5) / 4));
        return new Rect(i5, i6, i5 + round, i6 + round2);
    }

    private int writeGif(Context context) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            daydream.core.util.NameRef nameRef = new daydream.core.util.NameRef();
            // The descriptor is closed in finally on every path; path takes the resolved name only
            // when the engine opened.
            parcelFileDescriptor = PendingFileTransfer.openOutputDescriptor(context, this.path, "image/gif", nameRef);
            if (!this.engine.open(context, parcelFileDescriptor, this.width, this.height, this.rotation)) {
                this.engine = null;
                return -2;
            }
            this.path = nameRef.name;
            return 0;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // -110 means the output could not be created; -2 that the engine refused it.
            return -110;
        } finally {
            CoreUtils.closeDescriptorQuietly(parcelFileDescriptor);
        }
    }

    public int frameIndexAt(long j) {
        int i = 0;
        if (this.frames.size() > 0) {
            // j <= 0 means the end of the range. j is scaled by 1000 and clamped into [startMs,
            // endMs].
            if (j <= 0) {
                j = this.durationMs;
            }
            int binarySearch = Collections.binarySearch(this.frames, new FrameEntry(CoreUtils.clampLong(this.startMs + (j * 1000), this.startMs, this.endMs)));
            if (binarySearch < 0) {
                // A missing key becomes its insertion point; the +1 turns the index into a count.
                // With no frames the result is 0.
                binarySearch = (-1) - binarySearch;
            }
            i = binarySearch + 1;
        }
        return i;
    }

    public long setSpeed(float f) {
        if (f <= 0.0f) {
            f = 1.0f;
        }
        // speedFactor is 2 / f: speed 1 doubles delays, 2 keeps them, 0.5 quadruples them.
        // Non-positive f counts as 1.
        this.speedFactor = 1.0f / (f / 2.0f);
        this.lastTimestamp = 0L;
        // Recorded frames and the partial output file are discarded, so recording restarts.
        this.frames.clear();
        if (!TextUtils.isEmpty(this.path)) {
            new File(this.path).delete();
        }
        return this.endMs / 1000;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public void onFrame(long j, int i, long j2, int i2) {
        // Frames with j == 0 are ignored, and nothing is recorded once the engine is closed.
        if (this.engine != null && j != 0) {
            // Delay is the timestamp gap divided by 10000, times speedFactor; the first frame
            // after a reset gets 0. Example: gap 40000 with factor 2 gives 8.
            int i3 = this.lastTimestamp <= 0 ? 0 : (int) ((j2 - this.lastTimestamp) / 10000);
            FrameEntry entry = this.engine.encodeFrame(j, i, (int) (i3 * this.speedFactor), j2);
            if (entry != null) {
                this.frames.add(entry);
            }
            if (this.listener != null && this.durationMs > 0) {
                this.listener.onProgress((int) ((100 * (j2 - this.startMs)) / this.durationMs));
            }
            this.lastTimestamp = j2;
        }
    }

    public void setRange(long j, long j2) {
        this.startMs = j * 1000;
        // Duration is clamped to [0, maxDurationMs]; the new list drops any earlier frames.
        this.durationMs = CoreUtils.clampLong((j2 - j) * 1000, 0, this.maxDurationMs);
        this.endMs = this.startMs + this.durationMs;
        this.frames = new LinkedList();
    }

    public void drawOverlay(Resources resources, int i) {
        int i2;
        int i3;
        if (resources != null && i != 0) {
            // At 90 and 270 degrees width and height swap so the overlay is placed in display
            // orientation, then the canvas rotates it back into the encoded frame.
            if (this.rotation % 180 != 0) {
                i2 = this.height;
                i3 = this.width;
            } else {
                i2 = this.width;
                i3 = this.height;
            }
            Bitmap createBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            createBitmap.eraseColor(0);
            Bitmap decodeResource = BitmapFactory.decodeResource(resources, i);
            Canvas canvas = new Canvas(createBitmap);
            Rect fitRect = fitRect(i2, i3, decodeResource.getWidth(), decodeResource.getHeight());
            // Flag 2 is FILTER_BITMAP_FLAG, smoothing the scaled overlay.
            Paint paint = new Paint(2);
            if (this.rotation > 0) {
                canvas.rotate(-this.rotation);
                switch (this.rotation) {
                    case 90:
                        canvas.translate(-i2, 0.0f);
                        break;
                    case 180:
                        canvas.translate(-i2, -i3);
                        break;
                    case 270:
                        canvas.translate(0.0f, -i3);
                        break;
                }
            }
            canvas.drawBitmap(decodeResource, (Rect) null, fitRect, paint);
            canvas.setBitmap(null);
            // The overlay reaches the encoder as ARGB pixels; areas not drawn stay fully
            // transparent.
            int[] iArr = new int[createBitmap.getWidth() * createBitmap.getHeight()];
            createBitmap.getPixels(iArr, 0, createBitmap.getWidth(), 0, 0, createBitmap.getWidth(), createBitmap.getHeight());
            if (this.encoder != null) {
                this.encoder.planes = iArr;
                this.hasFrame = true;
                return;
            }
            return;
        }
        // Null resources or a zero id clears the overlay.
        if (this.encoder != null) {
            this.encoder.planes = null;
            this.hasFrame = false;
        }
    }

    public void start(VideoPlayer videoPlayer, ExportListener exportListener) {
        this.listener = exportListener;
        videoPlayer.setOffSurface(false, this.encoder);
    }

    public boolean configure(int i, int i2, int i3, int i4) {
        if (i <= 0 || i2 <= 0) {
            return false;
        }
        // Java % keeps the sign, so negative rotations stay negative.
        this.rotation = i4 % 360;
        int max = Math.max(i, i2);
        // The longer side is scaled down to i3 keeping aspect: 1920x1080 with i3 480 gives
        // 480x270.
        if (max > i3) {
            float f = (float) i3 / max;
            this.width = Math.round(i * f);
            this.height = Math.round(f * i2);
        } else {
            this.width = i;
            this.height = i2;
        }
        this.encoder = new SurfaceConfig(this.width, this.height, this);
        return true;
    }

    @Override
    public boolean onFrameReady(long j, int i) {
        // Refuses frames older than the last encoded one or before the range; the first frame past
        // endMs finishes the recording.
        if (this.engine == null || this.lastTimestamp > j || this.startMs > j) {
            return false;
        }
        if (this.endMs < j) {
            notifyDone();
            return false;
        }
        return true;
    }

    boolean removeFromMediaStore(Context context) {
        if (context == null || TextUtils.isEmpty(this.path)) {
            return false;
        }
        StorageDirManager instance = StorageDirManager.getInstance(context);
        if (instance != null) {
            ArrayList arrayList = new ArrayList(1);
            arrayList.add(this.path);
            // The overlay is cleared only when exactly one file was deleted.
            if (instance.deleteFiles(arrayList) == 1) {
                this.hasFrame = false;
                this.encoder.planes = null;
                return true;
            }
        }
        return false;
    }

    public int getWidth() {
        return this.width;
    }

    public int prepare(Context context) {
        // An open engine is reused via reset; if reset fails it is closed and -3 returned.
        if (this.engine != null && this.engine.isOpened()) {
            if (this.engine.reset(this.path)) {
                return 0;
            }
            this.engine.close();
            this.engine = null;
            return -3;
        }
        if (this.engine != null) {
            this.engine.close();
        }
        // Otherwise a fresh engine opens on the output file and writeGif's code is passed through.
        this.engine = new EgnInfo();
        int writeGif = writeGif(context);
        if (writeGif != 0) {
            return writeGif;
        }
        return 0;
    }

    public int getHeight() {
        return this.height;
    }

    public ArrayList getFrames() {
        // Returns a copy, so callers cannot change the recorded list.
        ArrayList arrayList = new ArrayList(this.frames.size());
        arrayList.addAll(this.frames);
        return arrayList;
    }

    public void release() {
        closeEngine();
        this.listener = null;
    }

    /**
     * Returns the engine's close result, or 0 when none was open.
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
        String str;
        // The engine is closed first; a missing file, or one of 30 bytes or less, is reported as a
        // null path.
        int closeEngine = closeEngine();
        // Without a listener the engine is still closed but nothing is reported.
        if (this.listener != null) {
            if (TextUtils.isEmpty(this.path)) {
                this.listener.onDone(null, closeEngine);
                return;
            }
            File file = new File(this.path);
            if (file.exists() && file.length() > 30) {
                str = this.path;
            } else {
                str = null;
            }
            this.listener.onDone(str, closeEngine);
        }
    }
}
