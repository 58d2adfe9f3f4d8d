// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// a sample source (aa reads the file).
package com.google.android.exoplayer;

public interface bm {
}
