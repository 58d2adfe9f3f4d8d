// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the renderer for an empty slot: it has no track.
package com.google.android.exoplayer;

public final class l extends bw {
}
