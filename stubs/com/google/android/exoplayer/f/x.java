// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the HLS source's listener.
package com.google.android.exoplayer.f;

public interface x {
}
