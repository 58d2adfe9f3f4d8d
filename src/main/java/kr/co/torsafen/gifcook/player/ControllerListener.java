package kr.co.torsafen.gifcook.player;

/**
 * Lets a controller bind to one player and later release it.
 */
public interface ControllerListener {
    void attachPlayer(VideoPlayer player);

    void detachPlayer();
}
