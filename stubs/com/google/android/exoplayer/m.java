// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// a playback error.
package com.google.android.exoplayer;

public final class m extends Exception {
    public m(String message) {
        super(message);
    }

    m(Throwable cause) {
        super(cause.toString(), cause);
    }
}
