// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// a chunk format (a type only).
package com.google.android.exoplayer.b;

public final class r {
}
