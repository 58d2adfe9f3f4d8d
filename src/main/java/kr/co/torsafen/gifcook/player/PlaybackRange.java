/*
 * Positions are in microseconds, and seekToStart reports success as a boolean.
 */
package kr.co.torsafen.gifcook.player;

/**
 * Range source read once by GifCookVideoRenderer on each setPlaybackRange call.
 */
public interface PlaybackRange {

    long getStartPositionUs();

    boolean seekToStart(long positionUs);

    long getEndPositionUs();
}
