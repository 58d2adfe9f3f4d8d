package kr.co.torsafen.gifcook.player;

/**
 * State, first-frame and position-jump callbacks with previous state and cause.
 */
public interface PlayerStateListener {
    void onPlaybackStateChanged(boolean playWhenReady, int state, int previousState, int cause);

    void onVideoRenderedFirstFrame();

    void onPositionDiscontinuity(int cause, final int playbackPositionMs, int bufferedPositionMs);
}
