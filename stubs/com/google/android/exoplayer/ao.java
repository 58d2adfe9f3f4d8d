// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the codec selector (there is one decoder here).
package com.google.android.exoplayer;

public final class ao {
    public static final ao a = new ao();

    private ao() {
    }
}
