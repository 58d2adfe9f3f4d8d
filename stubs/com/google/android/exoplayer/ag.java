// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// a sample source that can restart reading.
package com.google.android.exoplayer;

public interface ag {
    /** Restarts reading at the key frame before positionUs; samples before positionUs are decode-only. */
    void c(long positionUs);
}
