// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the buffer allocator (aa reads the file directly).
package com.google.android.exoplayer.j;

public final class o {
    public o(int individualAllocationSize) {
    }
}
