// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// an audio track write error.
package com.google.android.exoplayer.a;

public final class n extends Exception {
}
