// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// a track renderer. The player (v) drives it on its playback thread through the package's members.
package com.google.android.exoplayer;

public abstract class bw {
    /** 0 no track, 1 prepared, 2 enabled, 3 started. */
    int state;

    /** Handles a message sent through v.a/v.b(renderer, type, message). */
    public void a(int type, Object message) throws m {
    }

    protected final int v() {
        return state;
    }

    /** The renderer's media clock, or null for the player's own. */
    protected ai g() {
        return null;
    }

    /** Started. */
    protected void h() {
    }

    /** Stopped. */
    protected void i() {
    }

    /** A discontinuity: playback goes on from positionUs. */
    protected void c(long positionUs) throws m {
    }

    /** Opens the track: its format, or null when this renderer has none. */
    MediaFormat prepare() throws m {
        return null;
    }

    /** Moves to positionUs (also when enabled). */
    void seek(long positionUs) throws m {
        c(positionUs);
    }

    void work(long positionUs, long elapsedRealtimeUs) throws m {
    }

    boolean ended() {
        // Returns true by default here, whereas ExoPlayer's TrackRenderer leaves isEnded abstract.
        return true;
    }

    void release() {
    }
}
