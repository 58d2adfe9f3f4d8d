package kr.co.torsafen.gifcook.player;

/**
 * Range source read once by GifCookVideoRenderer on each setTimeSource call.
 */
public interface PlaybackClock {

    long getPositionUs();

    boolean seekTo(long positionUs);

    long getEndPositionUs();
}
