// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// a decoder initialization error.
package com.google.android.exoplayer;

public final class au extends Exception {
}
