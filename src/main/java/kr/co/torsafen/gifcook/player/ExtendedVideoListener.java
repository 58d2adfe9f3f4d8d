package kr.co.torsafen.gifcook.player;

/**
 * Adds prepared and loop-seek notices on top of VideoListener.
 */
public interface ExtendedVideoListener extends VideoListener {
    void onPlayerPrepared(boolean playWhenReady, int playbackState);

    void onLoopSeek();
}
