/*
 * Declares the calls that player and export logic make on the screen hosting the video: preview
 * display, messages, progress and encode progress, control state, video size and rotation, speed
 * and speed mode, and step hints. The MODE_ constants are integer mode codes, with MODE_DEFAULT
 * equal to MODE_NONE and -1 as the invalid value.
 */
package kr.co.torsafen.gifcook.activity;

import android.content.Context;
import android.graphics.SurfaceTexture;

import java.util.List;

public interface PlayerControls {
    public static final int MODE_NONE = 0;
    public static final int MODE_NORMAL = 1;
    public static final int MODE_SLOW = 2;
    public static final int MODE_REVERSE = 3;
    public static final int MODE_LOOP = 3;
    public static final int MODE_FAST = 4;
    public static final int MODE_DEFAULT = MODE_NONE;
    public static final int MODE_INVALID = -1;

    /**
     * The frames list and SpeedInfo describe the GIF to preview; the boolean reports whether a
     * preview was shown.
     */
    boolean showPreview(String gifPath, SpeedInfo info, List frames);

    Context getContext();

    SurfaceTexture getSurfaceTexture();

    boolean hasPreview();

    void showMessage(boolean asSnackbar, String message, int messageRes, boolean finishOnDismiss);

    void setProgressRunning(boolean seekUpdates, boolean running);

    void setControlsVisible(boolean z, boolean z2);

    void setEncodeProgressVisible(boolean visible);

    void setControlsReady(boolean ready);

    void setPlayPauseIcon(boolean playing);

    void setVideoSize(int width, int height, int rotationDegrees);

    void setEncodeProgress(int percent);

    void setSpeed(float rate);

    void setSpeedMode(SpeedMode speedMode, Boolean pingPong, Boolean bool2);

    void showStep(int step, int direction, Boolean bool);

    void invalidateVideo();
}
