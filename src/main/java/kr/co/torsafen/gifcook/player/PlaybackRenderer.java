/*
 * Contract for renderers that take a playback speed and range; the codes 230 to 232 select the
 * surface, range and speed messages in GifCookVideoRenderer.a(int, Object).
 */
package kr.co.torsafen.gifcook.player;

import com.google.android.exoplayer.m;

public interface PlaybackRenderer {
    public static final String ERROR_STEP_MODE_CHANGE_WHILE_STARTED = "!gd-10!";
    public static final String ERROR_MESSAGE_ALT = "!gd-20!";
    public static final int MSG_SET_OFF_SURFACE = 230;
    public static final int MSG_SET_PLAYBACK_RANGE = 231;
    public static final int MSG_SET_PLAYBACK_SPEED = 232;

    void setPlaybackSpeed(float speed) throws m;

    void setPlaybackRange(PlaybackRange range);
}
