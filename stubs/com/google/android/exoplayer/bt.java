// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// a time range (a type only).
package com.google.android.exoplayer;

public final class bt {
}
