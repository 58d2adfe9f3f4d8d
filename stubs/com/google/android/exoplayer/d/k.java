// Stand-in for the player library com.google.android.exoplayer (ExoPlayer 1.x), which is not served here:
// the DRM session listener.
package com.google.android.exoplayer.d;

public interface k {
    void b();

    void a(Exception e);
}
