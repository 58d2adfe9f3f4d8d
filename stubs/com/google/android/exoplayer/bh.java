// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the video renderer's listener.
package com.google.android.exoplayer;

import android.view.Surface;

public interface bh extends x {
    void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void a(Surface surface);

    void a(int count, long elapsedMs);
}
