package kr.co.torsafen.gifcook.player;

/**
 * Adds playback-toggle and disable notices on top of VideoListener.
 */
public interface ExtendedVideoListener extends VideoListener {
    void onVideoPlaybackChanged(boolean playing, int state);

    void onVideoDisabled();
}
