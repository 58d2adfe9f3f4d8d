// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// a media clock.
package com.google.android.exoplayer;

public interface ai {
    /** The position in microseconds. */
    long a();
}
