// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the player's listener.
package com.google.android.exoplayer;

public interface an {
    void a(boolean playWhenReady, int playbackState);

    /** Called once prepare has finished, after a(playWhenReady, playbackState). */
    void b(boolean playWhenReady, int playbackState);

    void a();

    void a(m error);
}
