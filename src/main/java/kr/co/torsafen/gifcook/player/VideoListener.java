/*
 * Callbacks for video size, the first rendered frame, errors and player state changes.
 */
package kr.co.torsafen.gifcook.player;

import android.view.Surface;

public interface VideoListener {
    void onVideoSizeChanged(int width, int height, int rotation, float aspectRatio);

    void onRenderedFirstFrame(Surface surface);

    void onVideoError(Exception e);

    void onPlayerStateChanged(boolean playWhenReady, int state);
}
