// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the audio renderer's listener.
package com.google.android.exoplayer;

public interface br extends x {
    void a(com.google.android.exoplayer.a.l e);

    void a(com.google.android.exoplayer.a.n e);

    void a(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);
}
