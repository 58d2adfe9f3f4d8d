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
    /**
     * Default is MODE_NONE (0); MODE_INVALID is -1, below every defined mode.
     */
    public static final int MODE_DEFAULT = MODE_NONE;
    public static final int MODE_INVALID = -1;

    boolean addSpeedSegment(String str, SpeedInfo speedInfo, List list);

    Context getContext();

    SurfaceTexture getSurfaceTexture();

    boolean isReady();

    void onExportDone(boolean z, String str, int i, boolean z2);

    void setButtonsEnabled(boolean z, boolean z2);

    void setControlsVisible(boolean z, boolean z2);

    void setLooping(boolean z);

    void setMuted(boolean z);

    void setPreviewVisible(boolean z);

    void setProgress(int i, int i2, int i3);

    void setRotation(int i);

    void setSpeed(float f);

    void setSpeedMode(SpeedMode speedMode, Boolean bool, Boolean bool2);

    void setTimeRange(int i, int i2, Boolean bool);

    void stopPlayback();
}
