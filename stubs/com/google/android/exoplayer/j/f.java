// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the bandwidth meter's listener.
package com.google.android.exoplayer.j;

public interface f {
    void c(int elapsedMs, long bytes, long bitrateEstimate);
}
